/*
 * Shows the comment thread of one finished order, identified by the transaction_uxid extra, and
 * lets the user post text or image comments, copy or delete them, and rate the worker behind a
 * comment. onCreate wires the views and, when a non-empty uxid was given, calls dataLoad, which
 * paints any cached JSON for that uxid, then replaces it with the server list, saves the reply
 * back to the cache and calls getTransactionInfo to fill the order card. dataOlder prepends older
 * pages when the list is scrolled up, dataRefresh merges the current list when a
 * REFRESH/NOTIFICATION broadcast arrives, and the send, delete and rating methods each post one
 * request and update the shared adapter from the reply. Every request is a separate
 * AsyncHttpClient sharing the persistent cookie store, and every reply is parsed as a JSON object
 * whose keys are read in independent try blocks, so one missing key does not stop the others.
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
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;
import com.norritec.app.eqioz.online.adapter.EqiozCommentAdapter;
import com.norritec.app.eqioz.online.controller.EqiozImageShowForm;
import com.norritec.app.eqioz.online.controller.EqiozRatingCustServiceForm;
import com.norritec.app.eqioz.online.model.Comment;
import com.norritec.app.eqioz.online.model.CustService;
import com.norritec.app.eqioz.online.model.LoginDetail;
import com.norritec.app.eqioz.online.model.Transaction;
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

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.LinkedList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqiozCommentOrderFinishActivity extends AppCompatActivity {
    /**
     * Request code passed to startActivityForResult by the attach button; onActivityResult only
     * handles results carrying this value.
     */
    private static final int REQUEST_CODE = 46463;

    Context mContext;
    AppSettings appSettings;
    AppMessageReceiver appMessageReceiver;

    /**
     * Starts as an empty LoginDetail and is replaced in onCreate only when the "login_detail"
     * setting holds something other than the "false" sentinel.
     */
    LoginDetail loginDetail = new LoginDetail();

    ListView listView;
    EqiozCommentAdapter eqiozCommentAdapter;
    /**
     * Progress indicator shown in onStart and hidden in onSuccess/onFailure of most requests;
     * dataRefresh and getTransactionInfo leave it untouched.
     */
    ProgressView progressViewBottom;
    /**
     * Uxid of the transaction whose comments are shown; sent with the list, send and info requests
     * and used as the prefix of the cache key "<uxid>_comment_order_finish_json". Stays "" when
     * the extra is absent.
     */
    String mTransactionUxid = "";
    /**
     * Name of the screen that started this one; when it equals "transaction_view", tapping the
     * order card does not open the transaction view again.
     */
    String mRunFrom = "";

    /**
     * Set only when the extras carry a non-empty transaction_uxid; onCreate finishes the activity
     * when it is still false.
     */
    boolean existsForOpen = false;
    /**
     * Theme colour key read in onCreate and reused by open to tint the order card texts.
     */
    String color = "";

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(appMessageReceiver != null) {
            appMessageReceiver.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eqioz_act_comment_order_activity);
        mContext = this;
        appSettings = new AppSettings(mContext);

        // The "false" default doubles as the not-logged-in sentinel, so a stored value is parsed
        // only when one is present.
        String loginDetailStr = appSettings.getString("login_detail", "false");
        if(!loginDetailStr.equals("false")){
            loginDetail = new LoginDetail(loginDetailStr);
        }

        // ADJUST_RESIZE makes the window shrink when the keyboard opens, keeping the text box and
        // send button above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // colPrimary tints the action bar and colPrimaryDark the status bar; setStatusBarColor
        // needs API 21, hence the version check and the system-bar flag it requires.
        color = EqiozUtils.getColor(mContext);
        final int colPrimary = EqiozUtils.getColorPrimary(color);
        final int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colPrimary));
        getSupportActionBar().setElevation(0f);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colPrimaryDark);
        }

        // The up arrow closes the screen with the transition animation switched off.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        // The uxid is accepted only when non-empty; a missing key, an empty bundle or an empty
        // string leaves existsForOpen false and the activity is finished at the end of onCreate.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(!extras.isEmpty()){
                if(extras.containsKey("transaction_uxid")){
                    mTransactionUxid = extras.getString("transaction_uxid");

                    if(!TextUtils.isEmpty(mTransactionUxid)){
                        existsForOpen = true;
                    }
                }

                if(extras.containsKey("run_from")){
                    mRunFrom = extras.getString("run_from");
                }
            }
        }
        progressViewBottom = (ProgressView) findViewById(R.id.progressViewBottom);

        listView = (ListView) findViewById(R.id.listView);
        // Scrolling upward fetches the next older page via dataOlder; downward scrolling does
        // nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
                dataOlder();
            }

            @Override
            public void onDownScrolling() {

            }
        });
        // The adapter starts empty and is filled by dataLoad, dataRefresh, dataOlder and the send
        // callbacks. Position 0 is the item whose id dataOlder sends as last_id, and new sends are
        // appended at the end, so scrolling to getCount() shows the most recently added comment.
        eqiozCommentAdapter = new EqiozCommentAdapter(mContext, new LinkedList<Comment>());
        listView.setAdapter(eqiozCommentAdapter);
        // Long press opens the copy/delete bottom sheet for that comment; returning true consumes
        // the event so no normal click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                Comment comment = eqiozCommentAdapter.getItem(pos);
                commentOption(comment);
                return true;
            }
        });

        eqiozCommentAdapter.setAction(new EqiozCommentAdapter.OnAction() {
            @Override
            public void onImageClick(Comment comment) {
                // Image comments store only a file name; the full address is built from
                // APP_HOST_IMAGE_COMMENT plus that name.
                new EqiozImageShowForm(mContext).open(EqiozConfig.APP_HOST_IMAGE_COMMENT+comment.getImage());
            }

            @Override
            public void onRatingClick(Comment comment) {
                // Only comments with a worker uxid have someone to rate; taps on others are
                // ignored.
                if(!TextUtils.isEmpty(comment.getWorkerUxid())){
                    openCustServiceRating(comment.getWorkerUxid());
                }
            }
        });

        ImageButton buttonAttach = (ImageButton) findViewById(R.id.buttonAttach);
        buttonAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write-external permission the tap only requests it, and the user must
                // tap again once it is granted; with it, a system picker for any image type is
                // opened.
                if(!PermissionUtils.isPermissionWriteExternal(mContext)){
                    PermissionUtils.openPermissionWriteExternal(mContext);
                } else{
                    final Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    try {
                        startActivityForResult(intent, REQUEST_CODE);
                    }
                    catch(ActivityNotFoundException ex) {

                    }
                }
            }
        });

        final EditText edtText = (EditText) findViewById(R.id.edtText);
        ImageButton buttonSend  = (ImageButton) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is sent; sendCommentText ignores it when empty, so
                // whitespace-only input sends nothing and the box keeps its content.
                final String text = edtText.getText().toString().trim();
                sendCommentText(text, new OnComment() {
                    @Override
                    public void onFinish(Comment comment) {
                        // Runs only when the reply carries a parsable "comment", appending it at
                        // the bottom, clearing the box and scrolling to it.
                        eqiozCommentAdapter.add(comment);
                        edtText.setText("");
                        listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    }
                });
            }
        });

        appMessageReceiver = new AppMessageReceiver(mContext);
        // A REFRESH broadcast named NOTIFICATION triggers dataRefresh, merging any new comments
        // into the open thread.
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                if(appMessage.getType().equals("REFRESH")) {
                    if(appMessage.getName().equals("NOTIFICATION")){
                        dataRefresh();
                    }
                }
            }
        });

        // Loading starts only with a valid uxid; otherwise the activity closes right after setup.
        if(existsForOpen){
            dataLoad();
        } else{
            finish();
        }
    }

    /**
     * Re-fetches the full list without the progress bar and merges it: known uxids are updated in
     * place and unknown ones appended in array order, so no entry already shown is removed here.
     * Unlike dataLoad it neither clears the adapter nor writes the cache, and a reply that is not
     * JSON only scrolls to the bottom.
     */
    private void dataRefresh(){
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", mTransactionUxid);
        // Same endpoint as dataLoad and dataOlder; only dataOlder adds last_id to the parameters.
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_order_finish_list/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // new String(byte[]) decodes with the platform default charset, which is UTF-8 on
                // Android.
                final String responseStr = new String(response);

                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    return;
                }

                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    // A missing or malformed "comments" key aborts the loop silently, keeping
                    // whatever was merged before the failure.
                    if(commentArray.length() > 0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else{
                                eqiozCommentAdapter.add(comment);
                            }
                        } // end of for
                    }
                } catch (JSONException e) {
                }

                listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {

            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Two-phase load. First it paints the cached JSON for this uxid, prepending each new comment
     * so an array [A, B, C] appears as C, B, A, and jumps to the last row. Then it requests the
     * list from the server; on success the adapter is cleared and rebuilt the same way, the raw
     * reply is saved as the new cache only if its comments array parsed, and getTransactionInfo
     * fills the order card.
     */
    private void dataLoad(){
        /* information - Json */
        final String informasi_json = appSettings.getString(mTransactionUxid+"_comment_order_finish_json", "");
        // An empty string means nothing has been cached for this uxid, so the list stays empty
        // until the server replies.
        if(!TextUtils.isEmpty(informasi_json)){
            JSONObject object;
            try {
                object = new JSONObject(informasi_json);
            } catch (JSONException e) {
                e.printStackTrace();
                // A corrupt cache is skipped here; a valid server reply overwrites it below.
                object = null;
            }

            if(object != null){
                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if(commentArray.length() > 0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else{
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        } // end of for
                    }
                } catch (JSONException e) {
                }
            }

            // setSelection jumps without animation to the last row, so the cached thread opens at
            // its bottom.
            if(eqiozCommentAdapter.getCount() > 0){
                listView.setSelection(eqiozCommentAdapter.getCount()-1);
            }
        }


        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", mTransactionUxid);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_order_finish_list/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Clearing first means the server reply fully replaces the cached rows rather than
                // merging with them; an unparsable reply or one without "comments" therefore
                // leaves the list empty.
                eqiozCommentAdapter.clear();
                progressViewBottom.setVisibility(View.GONE);
                final String responseStr = new String(response);

                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());

                    // The order card is still requested when the reply is not JSON, so the header
                    // fills even without comments.
                    getTransactionInfo(mTransactionUxid);
                    return;
                }

                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if(commentArray.length() > 0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else{
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        } // end of for
                    }

                    // Saved only after the loop completes, so the cache holds the last reply whose
                    // comments array parsed.
                    appSettings.saveString(mTransactionUxid+ "_comment_order_finish_json", responseStr);
                } catch (JSONException e) {
                }

                listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                getTransactionInfo(mTransactionUxid);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewBottom.setVisibility(View.GONE);


            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Pages backwards: sends the id of the current first row as last_id and prepends each returned
     * comment, so an array [D, E] ends up as E, D above the old first row. Known uxids are updated
     * in place, and the list position is not changed here.
     */
    private void dataOlder(){
        Comment comment = eqiozCommentAdapter.getFirstItem();
        String last_id = comment.getId();

        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", mTransactionUxid);
        params.put("last_id", last_id);
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_order_finish_list/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressViewBottom.setVisibility(View.GONE);
                final String responseStr = new String(response);

                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if(commentArray.length() > 0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            } else{
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        } // end of for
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

            }
        });
    }

    /**
     * Asks the server to delete one comment by uxid, shows the server's message, and removes the
     * row locally only when status is "OK", so a refused delete leaves the list unchanged.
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
                final String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // The message toast and the status check sit in separate try blocks, so a reply
                // without "message" still removes the row on OK.
                try {
                    String message = responseJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                }
                try {
                    String status = responseJson.getString("status");
                    if(status.equals("OK")){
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

            }
        });
    }

    /**
     * Builds the long-press sheet; comments with a worker uxid get eqioz_sheet_comment and those
     * without get eqioz_sheet_comment_with_delete, and the chosen menu decides which of the copy
     * and delete entries handled below can appear.
     */
    private void commentOption(final Comment comment){
        int resID = R.menu.eqioz_sheet_comment;

        if(TextUtils.isEmpty(comment.getWorkerUxid())){
            resID = R.menu.eqioz_sheet_comment_with_delete;
        }

        new BottomSheet.Builder(this).sheet(resID).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.copy:
                        // When a comment has both an image and text, the text wins because it is
                        // assigned second; with neither, an empty string is copied.
                        String textCopy = "";
                        if(!TextUtils.isEmpty(comment.getImage())){
                            textCopy = EqiozConfig.APP_HOST_IMAGE_COMMENT+comment.getImage();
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
                        // Deletion waits for the confirm dialog; only onYes sends the request,
                        // onNo does nothing.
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
     * Posts a text comment with a comment_token. Until a token has been saved, each call generates
     * a fresh default without storing it; after an OK reply a new token is stored, so sends after
     * a non-OK reply reuse the same stored token. Empty text sends no request at all.
     */
    private void sendCommentText(String text, final OnComment onComment){
        if(!TextUtils.isEmpty(text)){
            String token = appSettings.getString("comment_token", TimeFunc.generateId("CMT_TKN"));
            AsyncHttpClient myClient = new AsyncHttpClient();

            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            myClient.setCookieStore(myCookieStore);

            RequestParams params = new RequestParams();
            params.put("transaction_uxid", mTransactionUxid);
            params.put("comment_text", text);
            params.put("comment_token", token);
            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_order_finish_text_add/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressViewBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    progressViewBottom.setVisibility(View.GONE);
                    final String responseStr = new String(response);

                    JSONObject responseJson;
                    try {
                        responseJson =new JSONObject(responseStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        // The callback, the toast and the token rotation each sit in their own try
                        // block, so a missing key skips only that step; the callback fires
                        // whenever "comment" parses, whatever the status.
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
                        String status = responseJson.getString("status");
                        if(status.equals("OK")){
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

                }
            });
        }
    }

    /**
     * Uploads the file written by decodeFile as a multipart comment_image with an empty
     * comment_text and the same token scheme as sendCommentText. Nothing is sent when the file no
     * longer exists, and the temp file is deleted only after an OK status, so a failed upload
     * leaves it in the TEMP folder.
     */
    private void sendCommentImage(String path, final OnComment onComment){
        final File imageFile = new File(path);
        if(imageFile.exists()){
            String token = appSettings.getString("comment_token", TimeFunc.generateId("CMT_TKN"));
            AsyncHttpClient myClient = new AsyncHttpClient();

            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            myClient.setCookieStore(myCookieStore);
            // Both the connect timeout and the response timeout are set to 120000 ms, two minutes,
            // for this upload only; the other requests use the client defaults.
            myClient.setTimeout(120000);
            myClient.setResponseTimeout(120000);

            RequestParams params = new RequestParams();
            params.put("transaction_uxid", mTransactionUxid);
            params.put("comment_text", "");
            params.put("comment_token", token);
            // If this throws, the request is still posted, only without the comment_image part.
            try {
                params.put("comment_image", imageFile);
            } catch (FileNotFoundException e) {
            }
            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "comment_order_finish_image_add/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressViewBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    progressViewBottom.setVisibility(View.GONE);
                    final String responseStr = new String(response);

                    JSONObject responseJson;
                    try {
                        responseJson =new JSONObject(responseStr);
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
                        String status = responseJson.getString("status");
                        if(status.equals("OK")){
                            appSettings.saveString("comment_token", TimeFunc.generateId("CMT_TKN"));
                            // Removes the temporary compressed copy once the server accepted it;
                            // the image the user picked is a different file and is not touched.
                            if(imageFile.exists()){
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

                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        getTransactionInfo(mTransactionUxid);
    }

    /**
     * Picker result chain: resolve the content Uri to a file path, shrink it to fit 400 by 400
     * into a temp file, upload it, then append the returned comment and scroll to it. Cancelled
     * picks and null data return early, and any exception thrown while resolving the path is
     * swallowed, so the pick is simply dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }

                if(data != null){
                    final Uri uri = data.getData();
                    try{
                        String path = FileUtils.getPath(mContext, uri);
                        if(!TextUtils.isEmpty(path)){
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
                    } catch (Exception ex){
                    }
                }
                break;
        }
    }

    /**
     * Decodes the image at path downsampled for the target size with FIT logic, scales it, writes
     * it as JPEG at quality 75 into TEMP under external storage with a random five-digit name,
     * then hands the written file to onCompress. Any Throwable before the write completes is
     * swallowed, and onCompress is then not called.
     */
    private void decodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT, OnCompress onCompress) {
        try {
            ScalingUtilities.ScalingLogic scalingLogic = ScalingUtilities.ScalingLogic.FIT;
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT,
                    scalingLogic);

            Bitmap scaledBitmap;

            // When the decoded bitmap already fits, each side is divided by its own ratio to the
            // target: for 200 by 100 the ratios are 0.5 and 0.25, giving 400 and 400, so this
            // branch also asks for the target size up to float rounding.
            if (unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT) {
                float pembagiWidth = (float) unscaledBitmap.getWidth() / DESIREDWIDTH;
                float pembagiHeight = (float) unscaledBitmap.getHeight() / DESIREDHEIGHT;

                float newWidth = unscaledBitmap.getWidth() / pembagiWidth;
                float newHeight = unscaledBitmap.getHeight() / pembagiHeight;

                int imageWidth = (int) Math.floor(newWidth);
                int imageHeight = (int) Math.floor(newHeight);

                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, imageWidth,
                        imageHeight, scalingLogic);
            } else {
                // Larger bitmaps are scaled straight to the 400 by 400 target with the same FIT
                // logic.
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH,
                        DESIREDHEIGHT, scalingLogic);
            }


            // mkdir creates only the TEMP folder itself and its result is not checked, so a
            // failure surfaces as the FileNotFoundException caught below.
            String extr = Environment.getExternalStorageDirectory().toString();
            File mFolder = new File(extr + "/TEMP");
            if (!mFolder.exists()) {
                mFolder.mkdir();
            }
            String rndm = getRandomString(5);
            // Five random digits give names such as 12345atc.png inside the shared TEMP folder.
            String fileNameStr = rndm + "atc.png";
            File fileDest = new File(mFolder.getAbsolutePath(), fileNameStr);
            final String strMyImagePath = fileDest.getAbsolutePath();

            try (FileOutputStream fos = new FileOutputStream(fileDest)) {
                // The stream is closed by try-with-resources as well as explicitly; onCompress
                // runs only after a successful write and flush.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
                fos.close();


                onCompress.onFinish(new File(strMyImagePath));

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Frees the scaled bitmap's pixels after the callback, which received a file and not
            // the bitmap.
            scaledBitmap.recycle();
        } catch (Throwable e) {
        }
    }

    /**
     * Builds a string of the given length from decimal digits only, each drawn uniformly by a new
     * Random; a size of zero returns "".
     */
    private String getRandomString(final int sizeOfRandomString) {
        final String ALLOWED_CHARACTERS = "0123456789";
        final Random random = new Random();
        final StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }

    /**
     * Fetches the order summary for the given uxid; a parsable "transaction_info" fills the header
     * card through open, and a status of "NOT_EXISTS" finishes the activity. The two keys are
     * checked independently, and network failures are ignored.
     */
    public void getTransactionInfo(String transactionUxid){
        AsyncHttpClient myClient = new AsyncHttpClient();

        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_info/", params ,new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                final String responseStr = new String(response);

                JSONObject responseJson;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String transactionStr = responseJson.getString("transaction_info");
                    Transaction transaction = new Transaction(transactionStr);
                    open(transaction);
                } catch (JSONException e) {
                }
                try {
                    String status = responseJson.getString("status");
                    // NOT_EXISTS closes the screen even when the card was filled from the same
                    // reply just above.
                    if(status.equals("NOT_EXISTS")){
                        finish();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Looks up the worker by uxid and, when "custservice_info" parses, opens the rating form for
     * that worker; otherwise nothing is shown beyond the progress bar toggling.
     */
    public void openCustServiceRating(String custServiceUxid) {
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
                final String responseStr = new String(response);

                JSONObject object;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String custServiceStr = object.getString("custservice_info");
                    CustService custService = new CustService(custServiceStr);
                    new EqiozRatingCustServiceForm(mContext).open(custService);
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                progressViewBottom.setVisibility(View.GONE);
            }

            @Override
            public void onRetry(int retryNo) {

            }
        });
    }

    /**
     * Fills and reveals the order card: code, order number and the total formatted as rupiah with
     * an "Rp. " prefix, each tinted from the saved theme colour. Only the card is null-checked, so
     * the layout must contain the three text views whenever it contains the card.
     */
    public void open(final Transaction transaction){

        CardView card = (CardView) findViewById(R.id.card);
        TextView txtCode = (TextView) findViewById(R.id.txtCode);
        TextView txtOrderNumber = (TextView) findViewById(R.id.txtOrderNumber);
        TextView txtTotal = (TextView) findViewById(R.id.txtTotal);

        if(card != null){
            final int colPrimary = EqiozUtils.getColorPrimary(color);
            final int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);
            final int colPrimaryBlacker = EqiozUtils.getColorPrimaryBlacker(color);

            txtCode.setTextColor(colPrimaryDark);
            txtTotal.setTextColor(colPrimaryBlacker);
            txtOrderNumber.setTextColor(colPrimary);

            txtCode.setText(transaction.getCode());
            txtCode.setSelected(true);
            txtOrderNumber.setText(transaction.getOrderNumber());
            txtTotal.setText("Rp. "+ StringFunc.toRupiah(transaction.getTotal()));
            card.setVisibility(View.VISIBLE);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping opens the transaction view with run_from "comment_finish" unless
                    // this screen was itself opened from there, so the two screens do not keep
                    // stacking on each other.
                    if(!mRunFrom.equals("transaction_view")){
                        Intent intent = new Intent(mContext, EqiozTransactionViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("transaction_uxid", transaction.getUxid());
                        intent.putExtra("run_from", "comment_finish");
                        startActivity(intent);
                    }
                }
            });

            // The scroll to the newest comment is posted 300 ms later, after the card has been
            // made visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                }
            }, 300);

        }
    }

    /**
     * Callback for sendCommentText and sendCommentImage, called with the comment parsed from the
     * reply's "comment" key.
     */
    public interface OnComment{
        void onFinish(Comment comment);
    }

    /**
     * Callback from decodeFile with the compressed temp file, called only after it was written and
     * flushed.
     */
    public interface OnCompress{
        void onFinish(File file);
    }
}
