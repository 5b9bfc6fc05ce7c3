package com.norritec.app.eqioz.online.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norritec.app.eqioz.online.EqiozConfig;
import com.norritec.app.eqioz.online.R;
import com.norritec.app.eqioz.online.model.City;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.app.eqioz.online.model.Province;
import com.norritec.mymaterial.app.Dialog;
import com.norritec.mymaterial.app.Loading;
import com.norritec.mymaterial.app.SimpleDialog;
import com.norritec.mymaterial.widget.Button;
import com.norritec.mymaterial.widget.EditText;
import com.norritec.myutils.AppSettings;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class EqiozProfilEditForm {

    Context mContext;
    AppSettings appSettings;
    Loading loading;
    /**
     * Starts as an empty detail so the form can still be filled when nothing is cached; open()
     * replaces it only when the stored value is not the "false" marker.
     */
    LoginDetail loginDetail = new LoginDetail();

    public EqiozProfilEditForm(Context context) {
        mContext = context;
        appSettings = new AppSettings(mContext);
        loading = new Loading(mContext);
    }

    /**
     * Stops the save action from sending a second update while one is in flight; it is set before
     * the post and cleared on success, on failure, or when the loading overlay is dismissed.
     */
    boolean onProcess = false;

    /**
     * Picked location state shared by the two picker callbacks and the save handler. The ids start
     * empty and are filled only by a pick in the dialog, while the names are also seeded from the
     * login detail when the dialog is built; open() does not reset them, so they carry over
     * between opens of the same instance.
     */
    String mDestinationProvinceInfoId = "";
    String mDestinationProvinceInfoName = "";

    String mDestinationCityInfoId = "";
    String mDestinationCityInfoName = "";

    /**
     * Kept as fields because each picker callback rewrites the other button's label.
     */
    Button buttonDestinationProvince;
    Button buttonDestinationCity;

    public void open(){
        onProcess = false;
        // "false" is the same marker the save reply's login_detail is checked against, meaning no
        // stored login.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if (!loginDetailStr.equals("false"))
            loginDetail = new LoginDetail(loginDetailStr);

        // The views are looked up here because they exist only once the dialog has been built from
        // the content layout set below.
        Dialog.Builder builder = new SimpleDialog.Builder(R.style.Material_App_Dialog_Light){
            @Override
            protected void onBuildDone(final Dialog dialog) {
                dialog.layoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Each field is pre-filled from the cached login detail; the locals are final so
                // the picker callbacks and the save handler can use them later.
                String configUserRealname = loginDetail.getUserRealname();
                final EditText edtUserRealname = (EditText) dialog.findViewById(R.id.edtUserRealname);
                edtUserRealname.setText(configUserRealname);

                String configUserPhone = loginDetail.getUserPhone();
                final EditText edtUserPhone = (EditText) dialog.findViewById(R.id.edtUserPhone);
                edtUserPhone.setText(configUserPhone);

                String configUserAddress1 = loginDetail.getUserAddress1();
                final EditText edtUserAddress1 = (EditText) dialog.findViewById(R.id.edtUserAddress1);
                edtUserAddress1.setText(configUserAddress1);

                String configUserAddress2 = loginDetail.getUserAddress2();
                final EditText edtUserAddress2 = (EditText) dialog.findViewById(R.id.edtUserAddress2);
                edtUserAddress2.setText(configUserAddress2);

                String configUserAddress3 = loginDetail.getUserAddress3();
                final EditText edtUserAddress3 = (EditText) dialog.findViewById(R.id.edtUserAddress3);
                edtUserAddress3.setText(configUserAddress3);

                String configUserAddress4 = loginDetail.getUserAddress4();
                final EditText edtUserAddress4 = (EditText) dialog.findViewById(R.id.edtUserAddress4);
                edtUserAddress4.setText(configUserAddress4);

                String configUserAddress5 = loginDetail.getUserAddress5();
                final EditText edtUserAddress5 = (EditText) dialog.findViewById(R.id.edtUserAddress5);
                edtUserAddress5.setText(configUserAddress5);

                buttonDestinationProvince = (Button) dialog.findViewById(R.id.buttonDestinationProvince);
                buttonDestinationProvince.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a province invalidates any earlier city, so the city id and
                        // name, the location id, and the city and postal fields (address 3 and 5)
                        // are cleared, while address 4 takes the province name and the city button
                        // goes back to its prompt label.
                        new ProvinceSelectModal(mContext).open("", new ProvinceSelectModal.OnSelect() {
                            @Override
                            public void onClick(Province item) {
                                mDestinationProvinceInfoId = item.getInfoId();
                                mDestinationProvinceInfoName = item.getInfoName();
                                buttonDestinationProvince.setText(mDestinationProvinceInfoName);
                                edtUserAddress4.setText(mDestinationProvinceInfoName);
                                edtUserAddress3.setText("");
                                edtUserAddress5.setText("");
                                buttonDestinationCity.setText("PILIH KABUPATEN/KOTA");
                                mDestinationCityInfoId = "";
                                mDestinationCityInfoName = "";
                                loginDetail.setUserLocationId("");
                            }
                        });
                    }
                });
                // Only the name is restored from the saved profile; the province id is not, so
                // until a pick is made the city picker receives whatever id the field holds, which
                // is empty on a fresh instance.
                mDestinationProvinceInfoName = loginDetail.getUserLocationProvince();
                if (!TextUtils.isEmpty(mDestinationProvinceInfoName))
                    buttonDestinationProvince.setText(mDestinationProvinceInfoName);

                buttonDestinationCity = (Button) dialog.findViewById(R.id.buttonDestinationCity);
                buttonDestinationCity.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The city list is filtered by the province id currently held. A picked
                        // city carries its own province, so the province fields and button are
                        // overwritten from it and address 3, 4 and 5 become city, province and
                        // postal code; a city from another province therefore replaces both
                        // labels. Its id becomes the location id sent on save.
                        new CitySelectModal(mContext).open(mDestinationProvinceInfoId, "", new CitySelectModal.OnSelect() {
                            @Override
                            public void onClick(City item) {
                                mDestinationCityInfoId = item.getInfoId();
                                mDestinationCityInfoName = item.getInfoName();
                                buttonDestinationCity.setText(mDestinationCityInfoName);
                                mDestinationProvinceInfoId = item.getProvinceInfoId();
                                mDestinationProvinceInfoName = item.getProvinceInfoName();
                                buttonDestinationProvince.setText(mDestinationProvinceInfoName);
                                edtUserAddress4.setText(mDestinationProvinceInfoName);
                                edtUserAddress3.setText(mDestinationCityInfoName);
                                edtUserAddress5.setText(item.getPostalCode());
                                loginDetail.setUserLocationId(mDestinationCityInfoId);
                            }
                        });
                    }
                });
                // As with the province, only the label is restored from the saved profile, not the
                // city id.
                mDestinationCityInfoName = loginDetail.getUserLocationCity();
                if (!TextUtils.isEmpty(mDestinationCityInfoName))
                    buttonDestinationCity.setText(mDestinationCityInfoName);

                dialog.positiveActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Taps made while a previous save is still running do nothing.
                        if (!onProcess){

                            onProcess = true;

                            // The persistent cookie store makes the request carry the cookies
                            // saved for the app; no user id is among the params.
                            final AsyncHttpClient myClient = new AsyncHttpClient();
                            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
                            myClient.setCookieStore(myCookieStore);

                            RequestParams params = new RequestParams();
                            params.put("user_realname", edtUserRealname.getText().toString().trim());
                            params.put("user_phone", edtUserPhone.getText().toString().trim());
                            params.put("user_address1", edtUserAddress1.getText().toString().trim());
                            params.put("user_address2", edtUserAddress2.getText().toString().trim());
                            params.put("user_address3", edtUserAddress3.getText().toString().trim());
                            params.put("user_address4", edtUserAddress4.getText().toString().trim());
                            params.put("user_address5", edtUserAddress5.getText().toString().trim());
                            params.put("user_company", "");
                            // The location id is empty after a province-only pick, the city id
                            // after a city pick, and otherwise the saved value. The province and
                            // city names come from the picker fields, which were seeded from the
                            // profile.
                            params.put("user_location_id", loginDetail.getUserLocationId());
                            params.put("user_location_province", mDestinationProvinceInfoName);
                            params.put("user_location_city", mDestinationCityInfoName);

                            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "user_info_update/", params, new AsyncHttpResponseHandler() {

                                @Override
                                public void onStart() {
                                    // called before request is started
                                    loading.show(new Loading.OnLoading() {
                                        // Dismissing the loading overlay aborts the request and
                                        // re-enables saving.
                                        @Override
                                        public void onDismiss() {
                                            onProcess = false;
                                            myClient.cancelAllRequests(true);
                                        }
                                    });
                                }

                                @Override
                                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                                    onProcess = false;
                                    loading.hide();
                                    // The body is decoded with the platform default charset; a
                                    // reply that is not JSON ends the handler with no message,
                                    // leaving the form open.
                                    String responseStr = new String(response);
                                    JSONObject responseJson;
                                    try {
                                        responseJson = new JSONObject(responseStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                    try {
                                        // A missing login_detail key is ignored. This local
                                        // LoginDetail shadows the field, so only the stored copy
                                        // under login_detail is refreshed, and the dialog's own
                                        // field keeps its values until the next open().
                                        String login_detail = responseJson.getString("login_detail");
                                        if (!login_detail.equals("false")) {
                                            LoginDetail loginDetail = new LoginDetail(login_detail);
                                            appSettings.saveString("login_detail", loginDetail.getString());
                                        }
                                    } catch (JSONException e) { }
                                    try {
                                        // The server message, if present, is shown whatever the
                                        // status.
                                        String message = responseJson.getString("message");
                                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                                    } catch (JSONException e) {
                                    }
                                    try {
                                        String notification_status = responseJson.getString("status");
                                        // Only a status of exactly OK closes the form; any other
                                        // status leaves it open for another try.
                                        if (notification_status.equals("OK"))
                                            dialog.dismiss();
                                    } catch (JSONException e) {
                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                    // Network or HTTP errors re-enable saving and show a fixed
                                    // connection-failure toast without closing the form.
                                    onProcess = false;
                                    loading.hide();
                                    Toast.makeText(mContext, "Koneksi gagal, silahkan coba beberapa saat lagi", Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onRetry(int retryNo) {
                                }
                            });

                        }

                    }
                });

                // Closes the form without saving, so any edits are dropped.
                dialog.neutralActionClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });


            }
        };

        // The content layout named here supplies every view looked up in onBuildDone.
        builder.title("Edit Profil")
                .positiveAction("SIMPAN")
                .neutralAction("BATAL")
                .contentView(R.layout.eqioz_frm_profil_edit_form);

        builder.build(mContext).show();

    }

}
