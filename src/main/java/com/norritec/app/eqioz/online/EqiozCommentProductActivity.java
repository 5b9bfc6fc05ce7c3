/*
 * Shows the comment thread for one product: a product card on top, a scrolling list of comments
 * below, and a bar for posting text or an image. onCreate reads the product id, or a full product
 * JSON, from the intent extras, binds the views and calls dataLoad. dataLoad first fills the list
 * from a JSON response cached in AppSettings, then replaces it with the server's list. Scrolling
 * up pages in older comments through dataOlder, a REFRESH/NOTIFICATION broadcast merges in new
 * ones through dataRefresh, and a long press on a comment offers copy or delete. Every network
 * call posts through a new AsyncHttpClient with a PersistentCookieStore, and most of them show the
 * shared progressViewBottom spinner while in flight.
 */
package com.norritec.app.eqioz.online;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.norritec.app.eqioz.online.adapter.EqiozCommentAdapter;
import com.norritec.app.eqioz.online.controller.EqiozImageShowForm;
import com.norritec.app.eqioz.online.controller.EqiozProductViewForm;
import com.norritec.app.eqioz.online.controller.EqiozRatingCustServiceForm;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.app.eqioz.online.model.CustService;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.app.eqioz.online.model.Product;
import com.norritec.app.eqioz.online.utils.FileUtils;
import com.norritec.app.eqioz.online.utils.ScalingUtilities;
import com.norritec.mybroadcast.AppMessage;
import com.norritec.mybroadcast.AppMessageReceiver;
import com.norritec.mybroadcast.OnMessage;
import com.norritec.mymaterial.app.Confirm;
import com.norritec.mymaterial.listener.ListViewListener;
import com.norritec.mymaterial.widget.ImageButton;
import com.norritec.mymaterial.widget.ListView;
import com.norritec.mymaterial.widget.ProgressView;
import com.norritec.myutils.AppSettings;
import com.norritec.myutils.StringFunc;
import com.norritec.myutils.TimeFunc;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product is tracked through mProductUxid. The list requests, the cache key and both comment
 * posts use it, so it must be set from the extras before dataLoad runs.
 */
public class EqiozCommentProductActivity extends AppCompatActivity {
    /**
     * Starts as an empty LoginDetail and is replaced in onCreate only when the login_detail
     * setting holds something other than the "false" default.
     */
    LoginDetail loginDetail = new LoginDetail();
    String mProductUxid = "";
    /**
     * Set when the extras carry a non-empty product id or product JSON; if it stays false,
     * onCreate finishes the activity without loading anything.
     */
    boolean existsForOpen = false;
    AppMessageReceiver appMessageReceiver;
    /**
     * Theme colour key read in onCreate; open derives the card's text colours from it, so it must
     * be assigned before open is first called.
     */
    String color = "";
    /**
     * True when the product arrived in the intent; dataLoad's success handler then skips the extra
     * product_info request.
     */
    boolean isProductInfoExists = false;
    Context mContext;

    /**
     * One spinner shared by several requests; each handler hides it on its own success or failure,
     * so with overlapping requests the first to finish hides it.
     */
    ProgressView progressViewBottom;

    AppSettings appSettings;

    ListView listView;
    /**
     * Rows are kept in display order: addFirst puts a row at the top and add puts it at the
     * bottom, and getCount() is passed as the scroll target to reach the end of the list.
     */
    EqiozCommentAdapter eqiozCommentAdapter;

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Null only if onCreate did not reach the line that creates the receiver.
        if (appMessageReceiver!=null){
            appMessageReceiver.close();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.eqioz_act_comment_product_activity);

        mContext = EqiozCommentProductActivity.this;

        appSettings = new AppSettings(mContext);

        // The "false" default marks a missing login; any other stored string is parsed into a
        // LoginDetail.
        String loginDetailStr = appSettings.getString("login_detail", "false");

        if (!(loginDetailStr.equals("false"))){
            loginDetail = new LoginDetail(loginDetailStr);
        }


        // Resizes the window when the soft keyboard opens, so the layout, including the input bar
        // at the bottom, is fitted above the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // color must be set here because open, which can be called further down in onCreate, reads
        // it to tint the product card.
        color = EqiozUtils.getColor(mContext);
        int colPrimary = EqiozUtils.getColorPrimary(color);
        int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colPrimary));
        getSupportActionBar().setElevation(0);

        // Status bar tinting needs API 21; older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colPrimaryDark);
        }


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Passing 0, 0 suppresses the exit animation; onPause does the same on every
                // pause.
                overridePendingTransition(0, 0);
            }
        });


        // Two extras are accepted. product_uxid only sets the id. product_info is a product JSON
        // that is drawn at once through open and, being handled second, overrides mProductUxid.
        // With neither present, or both empty, existsForOpen stays false and the activity closes
        // at the end of onCreate.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (!extras.isEmpty()) {

                if (extras.containsKey("product_uxid")) {
                    mProductUxid = extras.getString("product_uxid");

                    if (!TextUtils.isEmpty(mProductUxid)) {
                        existsForOpen = true;
                    }
                }


                if (extras.containsKey("product_info")) {
                    String productStr = extras.getString("product_info");


                    if (!TextUtils.isEmpty(productStr)) {

                        Product product = new Product(productStr);

                        mProductUxid = product.getUxid();

                        // open runs here before listView and the adapter are assigned below; it
                        // touches them only inside a delayed runnable, which runs after onCreate
                        // returns.
                        this.open(product);

                        isProductInfoExists = true;

                        existsForOpen = true;
                    }

                }


            }
        }


        progressViewBottom = (ProgressView) findViewById(R.id.progressViewBottom);

        listView = (ListView) findViewById(R.id.listView);
        // Each upward-scroll callback requests older comments through dataOlder; downward
        // scrolling does nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
                dataOlder();
            }

            @Override
            public void onDownScrolling() {

            }
        });

        // The adapter starts empty; dataLoad fills it first from the cache and then from the
        // server.
        eqiozCommentAdapter = new EqiozCommentAdapter(mContext, new LinkedList<Comment>());
        listView.setAdapter(eqiozCommentAdapter);
        // Returning true consumes the long press, so no ordinary item click follows it.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                final Comment comment = eqiozCommentAdapter.getItem(pos);

                commentOption(comment);


                return true;
            }

        });

        // An image tap opens the full image at APP_HOST_IMAGE_COMMENT plus the stored file name. A
        // rating tap fetches the worker only when the comment carries a worker uxid.
        eqiozCommentAdapter.setAction(new EqiozCommentAdapter.OnAction() {
            @Override
            public void onImageClick(Comment comment) {
                new EqiozImageShowForm(mContext).open(EqiozConfig.APP_HOST_IMAGE_COMMENT + comment.getImage());
            }

            @Override
            public void onRatingClick(Comment comment) {
                if (!TextUtils.isEmpty(comment.getWorkerUxid())){
                    openCustServiceRating(comment.getWorkerUxid());
                }
            }
        });




        ImageButton buttonAttach = (ImageButton) findViewById(R.id.buttonAttach);
        buttonAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write permission the tap only asks for it, and the user must tap again
                // after granting. The picked image is later rewritten to external storage by
                // decodeFile.
                if (!PermissionUtils.isPermissionWriteExternal(mContext)) {
                    PermissionUtils.openPermissionWriteExternal(mContext);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

                    try {
                        startActivityForResult(intent, REQUEST_CODE);
                    } catch (ActivityNotFoundException e) {

                    }
                }
            }
        });



        final EditText edtText = (EditText) findViewById(R.id.edtText);

        ImageButton buttonSend = (ImageButton) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // The text is trimmed, so input made only of spaces becomes empty and
                // sendCommentText sends nothing.
                String text = edtText.getText().toString().trim();


                // The box is cleared and the row appended only when the server returns a parseable
                // comment object; otherwise the typed text stays for another try.
                sendCommentText(text, new OnComment() {
                    @Override
                    public void onFinish(Comment comment) {

                        eqiozCommentAdapter.add(comment);
                        edtText.setText("");
                        listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    }
                });




            }
        });



        // Only a broadcast with type REFRESH and name NOTIFICATION triggers dataRefresh; any other
        // message is ignored.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {

                if (appMessage.getType().equals("REFRESH")) {
                    if (appMessage.getName().equals("NOTIFICATION")) {

                        dataRefresh();
                    }

                }

            }
        });


        // dataLoad needs mProductUxid; without a usable extra there is nothing to show, so the
        // activity closes.
        if (existsForOpen) {
            dataLoad();
        } else {
            finish();
        }


    }

    /**
     * Fetches the list again without the spinner and without clearing, so rows already shown stay
     * in place. A returned comment whose uxid is already present is updated; any other is appended
     * at the bottom in array order, so new A then B end up as ..., A, B. The cache is not
     * rewritten here.
     */
    private void dataRefresh(){
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", mProductUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_product_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String responseStr = new String(response);


                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Even a malformed response scrolls to the end before returning.
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    return;
                }


                try{
                    String listArrayStr = object.getString("comments");

                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if (commentArray.length()>0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);

                            if (eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else {
                                eqiozCommentAdapter.add(comment);
                            }
                        }
                    }
                } catch (JSONException e){

                }



                listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }
        });
    }

    /**
     * Loads in two stages. The JSON last saved for this product under <uxid>_comment_product_json
     * is shown at once. Then the list request runs and, on success, clears the adapter, rebuilds
     * it from the response and saves that response as the new cache. If the request fails, the
     * cached rows stay; with no cache, the list is empty until the response arrives.
     */
    private void dataLoad(){

        String informasi_json = appSettings.getString(mProductUxid + "_comment_product_json", "");

        if (!TextUtils.isEmpty(informasi_json)) {

            JSONObject object;

            try {
                object = new JSONObject(informasi_json);
            } catch (JSONException e) {
                e.printStackTrace();

                object = null;
            }

            if (object != null) {
                try{
                    String listArrayStr = object.getString("comments");

                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if (commentArray.length()>0){
                        // addFirst places each element above the previous one, so the array order
                        // is reversed: [A, B, C] shows top to bottom as C, B, A. The exists check
                        // keeps any uxid from appearing twice.
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);

                            if (eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else {
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        }
                    }
                } catch (JSONException e){

                }
            }

            // setSelection jumps to the last row without animation, so the cached list opens at
            // its end.
            if (eqiozCommentAdapter.getCount()>0){
                listView.setSelection(eqiozCommentAdapter.getCount() - 1);
            }

        }



        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", mProductUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_product_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The clear happens before parsing, so a response that is not JSON leaves the list
                // empty instead of showing the cached rows.
                eqiozCommentAdapter.clear();
                progressViewBottom.setVisibility(View.GONE);

                String responseStr = new String(response);


                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();


                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    return;
                }


                try{
                    String listArrayStr = object.getString("comments");

                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if (commentArray.length()>0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);

                            if (eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else {
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        }
                    }

                    // The raw response is cached only after the comments array has parsed; a
                    // response without it is neither cached nor followed by a product_info
                    // request.
                    appSettings.saveString(mProductUxid + "_comment_product_json", responseStr);

                    // When the product came only as an id, its card is fetched once the comments
                    // are in.
                    if (!isProductInfoExists){
                        getProductInfo(mProductUxid);
                    }
                } catch (JSONException e){

                }



                listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewBottom.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * Pages in older comments. The id of the top row is sent as last_id, and each returned comment
     * is prepended with addFirst, so a page [X, Y] ends up as Y, X above the rows already shown.
     * The list is not scrolled afterwards.
     */
    private void dataOlder(){
        Comment comment = eqiozCommentAdapter.getFirstItem();
        final String last_id = comment.getId();


        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", mProductUxid);
        params.put("last_id", last_id);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_product_list/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressViewBottom.setVisibility(View.GONE);

                String responseStr = new String(response);


                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();


                    return;
                }


                try{
                    String listArrayStr = object.getString("comments");

                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if (commentArray.length()>0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);

                            Comment comment = new Comment(commentStr);

                            if (eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else {
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        }
                    }
                } catch (JSONException e){

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewBottom.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }

    /**
     * Asks the server to delete one comment by uxid. The server's message is toasted whatever the
     * status, and the row is removed from the adapter only when the status is OK.
     */
    private void dataDelete(final Comment comment){
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("comment_uxid", comment.getUxid());

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_delete/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressViewBottom.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();

                    return;
                }

                try {
                    String message = responseJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {

                }

                try {
                    if (responseJson.getString("status").equals("OK")) {

                        eqiozCommentAdapter.delete(comment.getUxid());
                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewBottom.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });
    }

    /**
     * The menu that includes delete is chosen only for comments without a worker uxid; others get
     * the sheet without it.
     */
    private void commentOption(final Comment comment){
        int resID = R.menu.eqioz_sheet_comment;
        if(TextUtils.isEmpty(comment.getWorkerUxid())){
            resID = R.menu.eqioz_sheet_comment_with_delete;
        }
        new BottomSheet.Builder(EqiozCommentProductActivity.this).sheet(resID).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                    case R.id.copy:
                        // Copy prefers the text. The image URL is copied only when the text is
                        // empty, and with neither present an empty string is copied.
                        String textCopy = "";
                        if (!TextUtils.isEmpty(comment.getImage())){
                            textCopy = EqiozConfig.APP_HOST_IMAGE_COMMENT + comment.getImage();
                        }

                        if(!TextUtils.isEmpty(comment.getText())){
                            textCopy = comment.getText();
                        }

                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Pesan", textCopy);
                        clipboard.setPrimaryClip(clip);

                        Toast.makeText(mContext, "Dicopy ke Clipboard!", Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.delete:
                        // Deletion needs a yes in the confirm dialog; a no leaves the comment
                        // untouched.
                        new Confirm(mContext).open("Yakin ingin hapus pesan ?", new Confirm.OnConfirm() {
                            @Override
                            public void onYes() {
                                dataDelete(comment);
                            }

                            @Override
                            public void onNo() {

                            }
                        });
                        break;
                }
            }
        }).show();
    }





    /**
     * Callback that hands a comment created by the server back to the caller; both send methods
     * use it.
     */
    public interface OnComment{
        void onFinish(Comment comment);
    }
    /**
     * Posts a text comment; empty text returns without a request. The comment_token setting goes
     * with it and is replaced by a fresh generated id only after an OK status. Until then, the
     * stored token is sent, or a newly generated default if none is stored. onFinish runs whenever
     * the response has a parseable comment object, before the message toast and regardless of
     * status.
     */
    private void sendCommentText(final String text, final OnComment onComment){

        if (!TextUtils.isEmpty(text)) {

            String token = appSettings.getString("comment_token", TimeFunc.generateId("CMT_TKN"));

            AsyncHttpClient myClient = new AsyncHttpClient();

            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            myClient.setCookieStore(myCookieStore);

            RequestParams params = new RequestParams();
            params.put("product_uxid", mProductUxid);
            params.put("comment_text", text);
            params.put("comment_token", token);

            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_product_text_add/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    progressViewBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    progressViewBottom.setVisibility(View.GONE);

                    String responseStr = new String(response);

                    JSONObject responseJson;
                    try {
                        responseJson = new JSONObject(responseStr);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        return;
                    }

                    try {
                        String commentInfoStr = responseJson.getString("comment");
                        Comment comment = new Comment(commentInfoStr);

                        onComment.onFinish(comment);
                    } catch (JSONException e) {

                    }

                    try {
                        String message = responseJson.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {

                    }

                    try {
                        if (responseJson.getString("status").equals("OK")) {
                            appSettings.saveString("comment_token", TimeFunc.generateId("CMT_TKN"));
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    progressViewBottom.setVisibility(View.GONE);

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });

        }

    }

    /**
     * Uploads an image file as a comment with empty text, and does nothing if the file is absent.
     * On an OK status, the token is renewed as in sendCommentText and the local file is deleted,
     * so the temporary copy made by decodeFile remains only when the upload did not succeed.
     */
    private void sendCommentImage(final String path, final OnComment onComment){
        final File imageFile = new File(path);

        if (imageFile.exists()) {

            String token = appSettings.getString("comment_token", TimeFunc.generateId("CMT_TKN"));

            AsyncHttpClient myClient = new AsyncHttpClient();

            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            myClient.setCookieStore(myCookieStore);

            // AsyncHttpClient timeouts are in milliseconds, so 60 * 2000 sets both the connect
            // timeout and the response timeout to 120000 ms, two minutes.
            myClient.setTimeout(60 * 2000);
            myClient.setResponseTimeout(60 * 2000);

            RequestParams params = new RequestParams();
            params.put("product_uxid", mProductUxid);
            params.put("comment_text", "");
            params.put("comment_token", token);

            // If the file vanished after the exists check, the image part is left out and the
            // request still goes out without it.
            try {
                params.put("comment_image", imageFile);
            } catch (FileNotFoundException e) {
            }

            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_product_image_add/", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    progressViewBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    progressViewBottom.setVisibility(View.GONE);

                    String responseStr = new String(response);

                    JSONObject responseJson;
                    try {
                        responseJson = new JSONObject(responseStr);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        return;
                    }

                    try {
                        String commentInfoStr = responseJson.getString("comment");
                        Comment comment = new Comment(commentInfoStr);

                        onComment.onFinish(comment);
                    } catch (JSONException e) {

                    }

                    try {
                        String message = responseJson.getString("message");
                        Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                    } catch (JSONException e) {

                    }

                    try {
                        if (responseJson.getString("status").equals("OK")) {
                            appSettings.saveString("comment_token", TimeFunc.generateId("CMT_TKN"));

                            if (imageFile.exists()) {
                                imageFile.delete();
                            }
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    progressViewBottom.setVisibility(View.GONE);

                }

                @Override
                public void onRetry(int retryNo) {
                    // called when request is retried
                }
            });

        }

    }


    @Override
    protected void onPause(){
        super.onPause();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume(){
        super.onResume();

    }




    /**
     * Handles the picker result. The returned Uri is resolved to a file path, decodeFile shrinks
     * the image to fit 400 by 400 and writes a temporary file, and that file is uploaded. On
     * success the new comment is appended and the list scrolled to the end. A cancelled pick,
     * missing data, an empty path or any exception ends the flow with no message.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {

                        Uri uri = data.getData();
                        try {
                            String path = FileUtils.getPath(mContext, uri);

                            if (!TextUtils.isEmpty(path)){

                                decodeFile(path, 400, 400, new OnCompress() {
                                    @Override
                                    public void onFinish(File file) {

                                        sendCommentImage(file.getAbsolutePath(), new OnComment() {
                                            @Override
                                            public void onFinish(Comment comment) {

                                                eqiozCommentAdapter.add(comment);
                                                listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                                            }
                                        });
                                    }
                                });



                            }
                        } catch (Exception e){

                        }

                    }
                }
                break;
        }
    }

    /**
     * Receives the compressed temporary file; it is called only when writing that file succeeded.
     */
    public interface OnCompress{
        void onFinish(File file);
    }

    /**
     * Decodes the image at path scaled to fit the desired box, then resizes it again with FIT.
     * Both branches ask for the desired size. In the first, floor(w / (w / D)) comes to D up to
     * float rounding; for example, a 200-pixel width with D = 400 gives 200 / 0.5 = 400. The other
     * branch passes D directly. The result is written as JPEG at quality 75 to a random file in
     * TEMP and handed to onCompress. Any failure, including a Throwable such as running out of
     * memory, skips the callback.
     */
    private void decodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT, OnCompress onCompress) {
        try {

            Bitmap bmp = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            bmp = (bmp.getWidth() <= DESIREDWIDTH && bmp.getHeight() <= DESIREDHEIGHT) ?
                    ScalingUtilities.createScaledBitmap(bmp, (int) Math.floor(bmp.getWidth() / ((float) bmp.getWidth() / DESIREDWIDTH)),
                            (int) Math.floor(bmp.getHeight() / ((float) bmp.getHeight() / DESIREDHEIGHT)),

                            ScalingUtilities.ScalingLogic.FIT)
                    :
                    ScalingUtilities.createScaledBitmap(bmp, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);


            // Files go to a TEMP folder under external storage, created if missing; this write
            // needs the storage permission the attach button checks for.
            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/TEMP");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }
            // Five random digits give 100000 possible names, for example 40712atc.png.
            // FileOutputStream overwrites an existing file with the same name.
            String rndm = getRandomString(5);
            String fileNameStr = rndm + "atc.png";
            File fileDest = new File(mFolder.getAbsolutePath(), fileNameStr);
            String strMyImagePath = fileDest.getAbsolutePath();
            try (FileOutputStream fos = new FileOutputStream(fileDest)) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 75, fos);

                fos.flush();
                fos.close();

                // The callback runs inside the try, after the flush, so an exception while writing
                // means no upload starts.
                onCompress.onFinish(new File(strMyImagePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }
            // The upload reads the file, not the bitmap, so the bitmap can be released once
            // compression is done.
            bmp.recycle();


        } catch (Throwable e) {

        }
    }
    /**
     * Builds a string of sizeOfRandom decimal digits, each drawn independently from 0 to 9. For 5,
     * that gives a value like 03917, with leading zeros kept.
     */
    private String getRandomString(int sizeOfRandom) {
        String allowedChar = "0123456789";

        Random r = new Random();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < sizeOfRandom; i++) {
            int charToAdd = r.nextInt(allowedChar.length());
            sb.append(allowedChar.charAt(charToAdd));
        }
        return sb.toString();
    }


    /**
     * Fetches the product by uxid and draws its card through open. The status check comes after
     * open, so a NOT_EXISTS reply closes the activity whether or not a product_info object was
     * also present.
     */
    public void getProductInfo(String product_uxid){


        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("product_uxid", product_uxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "product_info/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();

                    return;
                }


                try{
                    String productStr = responseJson.getString("product_info");

                    Product product = new Product(productStr);

                    open(product);
                } catch (JSONException e){

                }



                try {
                    if (responseJson.getString("status").equals("NOT_EXISTS")) {

                        finish();
                        return;
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }
        });

    }


    /**
     * Fetches the customer-service record for the given uxid and opens the rating form with it; a
     * reply without custservice_info shows nothing.
     */
    public void openCustServiceRating(final String custServiceUxid){

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("custservice_uxid", custServiceUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "custservice_info/", params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {

                progressViewBottom.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();

                    return;
                }


                try{
                    String custServiceStr = object.getString("custservice_info");

                    CustService custService = new CustService(custServiceStr);


                    new EqiozRatingCustServiceForm(mContext).open(custService);
                } catch (JSONException e){

                }



            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewBottom.setVisibility(View.GONE);

            }

            @Override
            public void onRetry(int retryNo) {
                // called when request is retried
            }
        });

    }



    /**
     * Fills the product card above the comments and does nothing if the layout has no card view.
     * Text colours are derived from the color field. The thumbnail is the 100_-prefixed product
     * image, with placeholder and error drawables. Tapping the card opens the full product view.
     */
    public void open(final Product product){
        CardView card = (CardView) findViewById(R.id.card);
        ImageView img = (ImageView) findViewById(R.id.img);
        TextView txtName = (TextView) findViewById(R.id.txtName);
        TextView txtUnit = (TextView) findViewById(R.id.txtUnit);
        TextView txtSalePrice = (TextView) findViewById(R.id.txtSalePrice);
        TextView txtDiscount = (TextView) findViewById(R.id.txtDiscount);



        if (card != null){
            int colPrimary = EqiozUtils.getColorPrimary(color);
            int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);
            int colPrimaryBlacker = EqiozUtils.getColorPrimaryBlacker(color);

            txtName.setTextColor(colPrimaryDark);
            txtSalePrice.setTextColor(colPrimaryBlacker);
            txtDiscount.setTextColor(colPrimary);
            txtUnit.setTextColor(colPrimaryDark);


            Picasso.with(mContext).load(EqiozConfig.APP_HOST_IMAGE_PRODUCT + "100_" + product.getImage())
                    .error(R.drawable.product_default)
                    .placeholder(R.drawable.product_loading)
                    .into(img);

            txtName.setText(product.getName());
            txtName.setSelected(true);

            // The stock amount, formatted by StringFunc.toStr with 2 and followed by a space and
            // the unit, is shown only when positive; zero or less shows just the unit.
            if (product.getStockAmount()>0){
                String stockAmountStr = StringFunc.toStr(product.getStockAmount(), 2) + " ";
                txtUnit.setText("Stok : " + stockAmountStr  + product.getUnit());
            } else {
                txtUnit.setText(product.getUnit());
            }

            txtSalePrice.setText("Rp. " + StringFunc.toRupiah(product.getSalePrice()));


            // PERCENT discounts get a % suffix, and every other type is shown as a negative
            // amount. The label is visible only when the discount value is above zero.
            if (product.getDiscountType().equals("PERCENT")){
                txtDiscount.setText(StringFunc.toStrIND(product.getDiscountValue(), 2) + "%");
            } else {
                txtDiscount.setText("- Rp. " + StringFunc.toStrIND(product.getDiscountValue(), 2));
            }


            if (product.getDiscountValue()>0){
                txtDiscount.setVisibility(View.VISIBLE);
            } else {
                txtDiscount.setVisibility(View.GONE);
            }


            card.setVisibility(View.VISIBLE);




            // Because of the delay, the scroll reads listView and the adapter only after onCreate
            // has assigned them, since open can run from onCreate before they exist. The list then
            // ends at its last row.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                }
            }, 300);


            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new EqiozProductViewForm(mContext).openView(product);
                }
            });

        }
    }

    /**
     * Request code that ties the picker launched by the attach button to the branch in
     * onActivityResult; results with any other code are ignored.
     */
    private static final int REQUEST_CODE = 46460;
}
