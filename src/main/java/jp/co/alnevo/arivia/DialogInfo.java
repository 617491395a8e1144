/*
 * Shows one InformationElementData as a dialog with a title, an optional message and an optional
 * image that opens the item's link in a viewing app. The layout is set in the constructor, while
 * the views are filled in onCreate, which runs when the dialog is first shown. Only the OK button
 * or the image link act on the dialog.
 */
package jp.co.alnevo.arivia;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.alnevo.arivia.data.InformationElementData;

public class DialogInfo extends Dialog {
    private InformationElementData mInfoData;

    public DialogInfo(Context context, InformationElementData infoData) {
        super(context ,R.style.Theme_CustomDialog);
        setContentView(R.layout.dialog_info);
        setCanceledOnTouchOutside(false);

        // Kept so onCreate and the image click can read it later; it must not be null.
        mInfoData = infoData;
    }

    /* (非 Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((TextView)findViewById(R.id.dialog_info_text_title)).setText(mInfoData.getTitle());
        // An empty or null message hides its view entirely instead of showing a blank line.
        if (TextUtils.isEmpty(mInfoData.getMessage())) {
            findViewById(R.id.dialog_info_text_message).setVisibility(View.GONE);
        } else {
            ((TextView)findViewById(R.id.dialog_info_text_message)).setText(mInfoData.getMessage());
        }

        ImageView image = (ImageView)findViewById(R.id.dialog_info_image);
        Bitmap bitmap = mInfoData.getBitmap();
        // With no bitmap, the image is hidden and no link is attached, even if a link is set.
        if (bitmap == null) {
            image.setVisibility(View.GONE);
        } else {
            image.setImageBitmap(bitmap);
            // The image is clickable only when the link is non-empty.
            if (!TextUtils.isEmpty(mInfoData.getMoveUrl())) {
                image.setOnClickListener(new View.OnClickListener() {

                    /* (非 Javadoc)
                     * @see android.view.View.OnClickListener#onClick(android.view.View)
                     */
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(mInfoData.getMoveUrl());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // Needs an owner activity; the link text is parsed as a URI and opened
                        // with ACTION_VIEW.
                        getOwnerActivity().startActivity(intent);
                    }
                });
            }
        }

        // OK only dismisses; there is no other result to return.
        findViewById(R.id.dialog_info_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
