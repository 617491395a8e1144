/*
 * Wraps an information dialog in a dialog fragment. When the dialog closes, it grants the item's
 * calories to the host DemoActivity at most once per information id, then asks that activity to
 * show its next information dialog. The id of the last rewarded item is kept in a database record
 * and compared on each dismiss.
 */
package jp.co.alnevo.arivia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import jp.co.alnevo.arivia.data.InformationElementData;
import jp.co.alnevo.arivia.data.RecordData;
import jp.co.alnevo.util.AriviaDataBaseHelper;

public class InfoDaialogFragment extends BaseDialogFragment{
	private DialogInfo mDialog;
	private InformationElementData mInfoData;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// The caller must set arguments holding the data under SET_INFO_DATA; without them, args
		// is null.
		mInfoData = (InformationElementData)args.getSerializable(ExtractionKey.SET_INFO_DATA);
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	mDialog = new DialogInfo(getActivity(), mInfoData);
    	
    	return mDialog;
        
    }
    
    // ダイアログが閉じられた時に呼ばれるメソッド
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        
        if(activity != null ){
        	AriviaDataBaseHelper dbHelper = AriviaDataBaseHelper.getInstance(activity.getApplicationContext());
        	
            int getCal = mInfoData.getGetCal();
            // Example: with the record at 5, an item with id 5 or lower counts as already claimed;
            // id 6 with a nonzero getCal adds its calories and stores 6.
            if (getCal != 0 && !checkGetCalAlready(dbHelper) ) {
				if(activity != null && activity instanceof DemoActivity) {
					((DemoActivity) activity).addCal(getCal);

					dbHelper.updateRecord("ITEM_GET_INFO_ID", mInfoData.getId());
				}
			}
			if(activity != null && activity instanceof DemoActivity) {
				((DemoActivity) activity).showInfoDialog();
			}
        }

    }
    
    private boolean checkGetCalAlready(AriviaDataBaseHelper dbHelper) {
    	boolean rel = false;
		RecordData recordData = dbHelper.getRecord("ITEM_GET_INFO_ID");
		if (recordData != null) {
			int getItemInfoId =(int)recordData.getRecord();

			// Ids are compared, not matched, so the record holds the highest rewarded id and any
			// lower id counts as claimed.
			if(mInfoData.getId() <= getItemInfoId) {
				rel = true;
			}

		}
		return rel;
	}
    

}
