/*
 * Chooses whether two query-item results must match exactly or only contain the targets.
 */
package money.com.piggybank.version_3_0.model;

public enum QueryItemComparator$ComparisionStrategy {

        //拿到的兩筆資料必須一模一樣
        AllSame,
        //必須包含指定值，其餘資料不檢查
        ContainTargetQueryItems,
    }
