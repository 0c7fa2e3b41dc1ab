/*
 * Empty class; its simple name serves as SaveMoneyDialog2's tag.
 */
package money.com.piggybank.dialog;

public class SaveMoneyDialogTag {
}
