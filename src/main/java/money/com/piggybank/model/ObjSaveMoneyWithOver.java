/*
 * Classifies the amount saved so far against a minimum and a per-save target; updateSaveState both
 * stores the result and returns it.
 */
package money.com.piggybank.model;

public class ObjSaveMoneyWithOver {

    public enum thisTimesSaveState{
        IS_MIN,
        BELOW_EVERYSAVE,
        EVERYSAVE,
        OVERSAVE,
        EXCEPTION
    }

    public int everySave;
    public int currentSaved;
    public int minSave, maxSave;

    public thisTimesSaveState saveState;


    public ObjSaveMoneyWithOver(int _everySave, int _currentSete, int _minSave, int _maxSave){
        this.everySave = _everySave;
        this.currentSaved = _currentSete;
        this.minSave = _minSave;
        this.maxSave = _maxSave;

        saveState = updateSaveState();
    }

    /**
     * Branches are checked in order, so equality with minSave wins even when minSave equals
     * everySave. With minSave 10 and everySave 50: 10 gives IS_MIN, 30 BELOW_EVERYSAVE, 50
     * EVERYSAVE, 80 OVERSAVE and 5 EXCEPTION. maxSave plays no part in the result.
     */
    public thisTimesSaveState updateSaveState(){

        if(currentSaved == minSave){
            saveState = thisTimesSaveState.IS_MIN;
        }else if(currentSaved > minSave  &&  currentSaved < everySave){
            saveState = thisTimesSaveState.BELOW_EVERYSAVE;
        }else if(currentSaved == everySave){
            saveState = thisTimesSaveState.EVERYSAVE;
        }else if(currentSaved > everySave){
            saveState = thisTimesSaveState.OVERSAVE;
        }else{
            saveState = thisTimesSaveState.EXCEPTION;
        }

        return saveState;
    }

    public int getEverySave(){return everySave;}
    public int getCurrentSaved(){return currentSaved;}

    /**
     * Does not reclassify; call updateSaveState afterwards, or getSaveState keeps returning the
     * old value.
     */
    public void setCurrentSaved(int _setValue){currentSaved = _setValue;}

    public thisTimesSaveState getSaveState(){ return saveState;}
}
