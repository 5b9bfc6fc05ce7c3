/*
 * Shows a business's contact card from an Account: name, up to five address lines and phone,
 * colored with shades derived from the app's color setting. The neutral button opens the dialer
 * with the phone number. The positive button opens a message to it, through the com.whatsapp
 * package when installed and otherwise through an SMS composer. Both buttons cut the stored phone
 * down to its first number the same way before using it.
 */
package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norritec.app.eqioz.online.EqiozUtils;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.Account;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.SimpleDialog;

public class EqiozAboutForm {
    Context mContext;
    public EqiozAboutForm(Context context) {
        mContext = context;
    }

    public void open(final Account account) {
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // The shades below are all derived from this one color string, so the card's
                // colors follow whatever EqiozUtils returns for the context.
                String colAsset = EqiozUtils.getColor(mContext);
                EqiozUtils.getColorPrimary(colAsset);
                int otherColorPrimaryDark = EqiozUtils.getColorPrimaryDark(colAsset);
                EqiozUtils.getColorPrimaryDarker(colAsset);
                int otherColorPrimaryBlack = EqiozUtils.getColorPrimaryBlack(colAsset);
                int otherColorPrimaryBlacker = EqiozUtils.getColorPrimaryBlacker(colAsset);

                TextView txtBusinessName = ((TextView) dialog.findViewById(R.id.txtBusinessName));
                txtBusinessName.setText(account.getBusinessName());

                TextView txtBusinessAddress1 = ((TextView) dialog.findViewById(R.id.txtBusinessAddress1));
                txtBusinessAddress1.setText(account.getBusinessAddress1());
                // Empty address lines are hidden so the card shows no blank rows; the name and
                // phone rows are always shown.
                if (TextUtils.isEmpty(account.getBusinessAddress1())) {
                    txtBusinessAddress1.setVisibility(View.GONE);
                }

                TextView txtBusinessAddress2 = ((TextView) dialog.findViewById(R.id.txtBusinessAddress2));
                txtBusinessAddress2.setText(account.getBusinessAddress2());
                if (TextUtils.isEmpty(account.getBusinessAddress2())) {
                    txtBusinessAddress2.setVisibility(View.GONE);
                }

                TextView txtBusinessAddress3 = ((TextView) dialog.findViewById(R.id.txtBusinessAddress3));
                txtBusinessAddress3.setText(account.getBusinessAddress3());
                if (TextUtils.isEmpty(account.getBusinessAddress3())) {
                    txtBusinessAddress3.setVisibility(View.GONE);
                }

                TextView txtBusinessAddress4 = ((TextView) dialog.findViewById(R.id.txtBusinessAddress4));
                txtBusinessAddress4.setText(account.getBusinessAddress4());
                if (TextUtils.isEmpty(account.getBusinessAddress4())) {
                    txtBusinessAddress4.setVisibility(View.GONE);
                }

                TextView txtBusinessAddress5 = ((TextView) dialog.findViewById(R.id.txtBusinessAddress5));
                txtBusinessAddress5.setText(account.getBusinessAddress5());
                if (TextUtils.isEmpty(account.getBusinessAddress5())) {
                    txtBusinessAddress5.setVisibility(View.GONE);
                }

                TextView txtBusinessPhone = ((TextView) dialog.findViewById(R.id.txtBusinessPhone));
                txtBusinessPhone.setText(account.getBusinessPhone());

                // The name gets the darkest shade, the phone the middle one and the address lines
                // the lightest of the three.
                txtBusinessName.setTextColor(otherColorPrimaryBlacker);
                txtBusinessAddress1.setTextColor(otherColorPrimaryDark);
                txtBusinessAddress2.setTextColor(otherColorPrimaryDark);
                txtBusinessAddress3.setTextColor(otherColorPrimaryDark);
                txtBusinessAddress4.setTextColor(otherColorPrimaryDark);
                txtBusinessAddress5.setTextColor(otherColorPrimaryDark);
                txtBusinessPhone.setTextColor(otherColorPrimaryBlack);

                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String accountPhone = account.getBusinessPhone();
                        // A stored value such as "0211234567/0217654321", 21 characters long,
                        // splits on "/" and keeps "0211234567"; values of 12 characters or fewer
                        // are used whole even if they contain "/".
                        if (accountPhone.length() > 12) {
                            String[] phoneArray = accountPhone.split("/");
                            if (phoneArray.length > 1) {
                                accountPhone = phoneArray[0];
                            }
                        }

                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still has to place the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:"+accountPhone));
                        mContext.startActivity(callIntent);

                    }
                });

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String userPhone = account.getBusinessPhone();
                        if (userPhone.length() > 12) {
                            String[] phoneArray = userPhone.split("/");
                            if (phoneArray.length > 1) {
                                userPhone = phoneArray[0];
                            }
                        }

                        PackageManager packageManager = mContext.getPackageManager();
                        try {
                            // getPackageInfo throws NameNotFoundException when the package is
                            // missing, and that exception is what switches to the SMS fallback
                            // below.
                            packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                            // An smsto: URI with ACTION_SENDTO, limited to that package, opens a
                            // chat with the number; the chooser has an empty title.
                            Uri uri = Uri.parse("smsto:"+userPhone);
                            Intent i = new Intent(Intent.ACTION_SENDTO, uri);
                            i.setPackage("com.whatsapp");
                            mContext.startActivity(Intent.createChooser(i, ""));
                        } catch (PackageManager.NameNotFoundException e) {
                            // Without the package, a view intent with the mms-sms type and the
                            // number in the "address" extra opens a text message composer.
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.putExtra("address", userPhone);
                            mContext.startActivity(smsIntent);
                        }

                    }
                });

            }
        };
        // The neutral button dials the number and the positive button starts a message.
        builder.neutralAction("TELEPON").positiveAction("PESAN");
        builder.contentView(R.layout.eqioz_frm_about_form);
        builder.build(mContext).show();
    }
}
