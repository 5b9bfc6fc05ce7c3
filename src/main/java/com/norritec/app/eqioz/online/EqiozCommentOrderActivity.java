/*
 * Shows and manages the comment thread for one transaction: it loads the comment list from the
 * server, keeps it in a list adapter, and lets the user send text or image comments, copy or
 * delete them, and open a rating form for a worker. The transaction uxid from the launching intent
 * is the key every thread request is posted with, and the screen closes at once if it is empty.
 * dataLoad fills the list first from a cached JSON copy and then from the server, dataRefresh
 * merges new comments when a refresh broadcast arrives, and dataOlder prepends earlier comments on
 * upward scroll. Each server reply is parsed as JSON, and any parse failure is swallowed, so a bad
 * reply leaves the list as it was. getTransactionInfo runs after each full load and on every
 * resume, and fills the transaction card through open(), or closes the screen when the server
 * answers NOT_EXISTS.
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

public class EqiozCommentOrderActivity extends AppCompatActivity {

    /**
     * Request code for the image picker launched by the attach button; onActivityResult acts only
     * on results carrying this code.
     */
    private static final int REQUEST_CODE = 46461;

    Context mContext;
    AppSettings appSettings;
    /**
     * Starts as an empty LoginDetail so it is never null, and is replaced in onCreate only when a
     * stored login exists.
     */
    LoginDetail loginDetail = new LoginDetail();
    /**
     * Listens for app-wide broadcasts so the thread can refresh itself; it is opened in onCreate
     * and must be closed in onDestroy.
     */
    AppMessageReceiver appMessageReceiver;
    ListView listView;
    EqiozCommentAdapter eqiozCommentAdapter;
    ProgressView progressViewBottom;
    /**
     * Uxid of the transaction whose thread is shown; it is posted with every list and send request
     * and forms part of the cache key.
     */
    String mTransactionUxid = "";
    /**
     * Name of the screen that launched this one, read from the "run_from" extra; open() uses it to
     * decide whether the card may start the transaction view.
     */
    String mRunFrom = "";
    /**
     * Thread name that endpoint paths and the cache key are built from, e.g. "comment_order" gives
     * the list endpoint "comment_order_list/".
     */
    String mThread = "comment_order";
    /**
     * Request parameter name under which mTransactionUxid is posted.
     */
    String mThreadKey = "transaction_uxid";
    /**
     * Becomes true only when the intent carried a non-empty transaction uxid; onCreate finishes
     * the activity when it stays false.
     */
    boolean existsForOpen = false;

    /**
     * Closes the broadcast receiver so no refresh message reaches this activity once it is gone.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        if(appMessageReceiver!=null){
            appMessageReceiver.close();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eqioz_act_comment_order_activity);

        mContext = this;

        appSettings = new AppSettings(mContext);
        // The stored login is a string, with "false" as the default when none is saved; only a
        // real stored value is parsed into a LoginDetail.
        String loginDetailStr = appSettings.getString("login_detail","false");
        if(!loginDetailStr.equals("false")){
            loginDetail = new LoginDetail(loginDetailStr);
        }

        // Makes the window resize when the keyboard opens, so the text box and send button stay
        // above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Kept in the color field because open() derives the card's text colors from the same
        // value later.
        color = EqiozUtils.getColor(mContext);
        int colPrimary = EqiozUtils.getColorPrimary(color);
        int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(colPrimary));
        getSupportActionBar().setElevation(0);

        // setStatusBarColor exists only from Lollipop on, so older devices keep the default status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(colPrimaryDark);
        }

        // The up arrow closes the screen without an exit animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(0, 0);
            }
        });

        // Missing or empty extras leave mTransactionUxid empty, which later makes onCreate finish
        // the screen instead of loading.
        Bundle extras = getIntent().getExtras();
        if(extras!=null && !extras.isEmpty()){
            mTransactionUxid = threadUxid(extras);
            if(!TextUtils.isEmpty(mTransactionUxid)){
                existsForOpen = true;
            }
            if(extras.containsKey("run_from")){
                mRunFrom = extras.getString("run_from");
            }
        }

        progressViewBottom = (ProgressView) findViewById(R.id.progressViewBottom);

        listView = (ListView) findViewById(R.id.listView);
        // Scrolling up toward the top asks the server for comments older than the first one shown;
        // scrolling down does nothing.
        listView.setListViewScrollListener(new ListViewListener() {
            @Override
            public void onUpScrolling() {
                dataOlder();
            }

            @Override
            public void onDownScrolling() {

            }
        });

        eqiozCommentAdapter = new EqiozCommentAdapter(mContext, new LinkedList<Comment>());
        listView.setAdapter(eqiozCommentAdapter);

        // A long press opens the copy/delete sheet for that comment and returns true so no normal
        // click follows.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                final Comment comment = eqiozCommentAdapter.getItem(pos);
                commentOption(comment);
                return true;
            }
        });

        // Image taps open the full image by joining the comment image host with the stored image
        // name; rating taps act only for comments that carry a worker uxid.
        eqiozCommentAdapter.setAction(new EqiozCommentAdapter.OnAction() {
            @Override
            public void onImageClick(Comment comment) {
                new EqiozImageShowForm(mContext).open(EqiozConfig.APP_HOST_IMAGE_COMMENT+comment.getImage());
            }

            @Override
            public void onRatingClick(Comment comment) {
                if(!TextUtils.isEmpty(comment.getWorkerUxid())) {
                    openCustServiceRating(comment.getWorkerUxid());
                }
            }
        });

        ImageButton buttonAttach = (ImageButton) findViewById(R.id.buttonAttach);
        buttonAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without write access to external storage, the attach button only asks for it;
                // the user must press again after granting, because decodeFile writes the resized
                // image there.
                if (!PermissionUtils.isPermissionWriteExternal(mContext)) {
                    PermissionUtils.openPermissionWriteExternal(mContext);
                } else {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
                    try {
                        // If no app can pick content, the exception is dropped and the tap has no
                        // effect.
                        startActivityForResult(intent, REQUEST_CODE);
                    }catch (ActivityNotFoundException e){}
                }
            }
        });

        final EditText edtText = (EditText) findViewById(R.id.edtText);
        ImageButton buttonSend = (ImageButton) findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text is trimmed before sending, so a message of only spaces counts as empty and
                // sendCommentText sends nothing.
                final String text = edtText.getText().toString().trim();
                sendCommentText(text, new OnComment() {
                    @Override
                    public void onFinish(Comment comment) {
                        // Runs only when the server reply holds a "comment" object; the new
                        // comment is appended at the bottom, the box is cleared and the list
                        // scrolls to the end.
                        eqiozCommentAdapter.add(comment);
                        edtText.setText("");
                        listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    }
                });
            }
        });

        // A broadcast typed "REFRESH" and named "NOTIFICATION" triggers dataRefresh; any other
        // message is ignored.
        appMessageReceiver = new AppMessageReceiver(mContext);
        appMessageReceiver.open(new OnMessage() {
            @Override
            public void OnMessage(AppMessage appMessage) {
                if(appMessage.getType().equals("REFRESH") && appMessage.getName().equals("NOTIFICATION")){
                    dataRefresh();
                }
            }
        });

        // Loading starts only for a known transaction; without one the screen closes straight
        // away.
        if(existsForOpen) {
            dataLoad();
        }else{
            finish();
        }

    }

    /**
     * Reads the transaction uxid extra, returning an empty string when the key is absent.
     */
    String threadUxid(Bundle extras) {
        return extras.getString("transaction_uxid", "");
    }

    /**
     * Fetches the full list again and merges it into what is shown: known uxids are updated in
     * place, new ones are appended at the bottom in reply order. Unlike dataLoad, it shows no
     * progress bar, does not clear the adapter and does not write the cache.
     */
    private void dataRefresh(){
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put(mThreadKey, mTransactionUxid);

        // Posts to the list endpoint with only the transaction uxid, i.e. APP_HOST +
        // APP_CONTROLLER + "comment_order_list/".
        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + mThread + "_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseStr = new String(response);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Even when the reply is not JSON, the list still scrolls to its last row.
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    return;
                }

                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if(commentArray.length()>0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            // Matching by uxid keeps a comment the list already holds from being
                            // added twice; its content is replaced instead.
                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            }else{
                                eqiozCommentAdapter.add(comment);
                            }
                        }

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
     * Shows the cached copy of the thread first, if any, so the list is not empty while the
     * request runs, then asks the server for the full list and replaces the shown list with it. A
     * successful parse overwrites the cache, and every success ends by loading the transaction
     * card.
     */
    private void dataLoad() {

        // The cache key joins uxid, thread and a suffix, e.g. uxid "T1" gives
        // "T1_comment_order_json".
        String informasi_json = appSettings.getString(mTransactionUxid+"_"+mThread+"_json","");
        if(!TextUtils.isEmpty(informasi_json)){

            JSONObject object = null;
            try {
                object = new JSONObject(informasi_json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(object!=null) {
                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if(commentArray.length()>0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            }else{
                                // Each new comment goes to the front, so the array order is
                                // reversed on screen: an array A, B, C is shown as C, B, A from
                                // top to bottom.
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        }

                    }

                } catch (JSONException e) {

                }
            }

            // Jumps without animation to the last row so the cached thread opens at its bottom.
            if(eqiozCommentAdapter.getCount()>0){
                listView.setSelection(eqiozCommentAdapter.getCount()-1);
            }

        }

        // The network load runs even after a cached copy was shown; its reply decides the final
        // contents.
        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put(mThreadKey, mTransactionUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + mThread + "_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // Clears before parsing so the server reply fully replaces the cached rows instead
                // of being merged with them.
                eqiozCommentAdapter.clear();
                progressViewBottom.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A non-JSON reply leaves the list empty after the clear, but the transaction
                    // card is still requested.
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                    getTransactionInfo(mTransactionUxid);
                    return;
                }

                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if(commentArray.length()>0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            }else{
                                eqiozCommentAdapter.addFirst(comment);
                            }
                        }
                    }

                    // The reply is cached only after its "comments" array parsed; a reply without
                    // it is never stored.
                    appSettings.saveString(mTransactionUxid+"_"+mThread+"_json", responseStr);

                } catch (JSONException e) {

                }

                listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                // Loads the transaction card after every successful list reply, whether or not the
                // comments parsed.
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
     * Pages backward: the id of the top comment is sent as "last_id" and the reply's comments are
     * prepended, each going to the front, so a reply A, B puts B above A. The cache is not
     * touched.
     */
    private void dataOlder(){

        // The first adapter item is the oldest comment shown, as both dataLoad and dataOlder
        // insert at the front.
        Comment comment = eqiozCommentAdapter.getFirstItem();
        String last_id = comment.getId();

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put(mThreadKey, mTransactionUxid);
        // "last_id" sits next to the uxid so the same list endpoint returns an earlier page
        // instead of the whole thread.
        params.put("last_id", last_id);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + mThread + "_list/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                progressViewBottom.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                progressViewBottom.setVisibility(View.GONE);

                String responseStr = new String(response);

                JSONObject object = null;
                try {
                    object = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    String listArrayStr = object.getString("comments");
                    JSONArray commentArray = new JSONArray(listArrayStr);
                    if(commentArray.length()>0){
                        for(int i=0; i<commentArray.length(); i++){
                            String commentStr = commentArray.getString(i);
                            Comment comment = new Comment(commentStr);

                            if(eqiozCommentAdapter.exists(comment.getUxid())){
                                eqiozCommentAdapter.update(comment);
                            }else{
                                // Prepending keeps the scroll position meaningful as older
                                // comments are added above the ones already visible.
                                eqiozCommentAdapter.addFirst(comment);
                            }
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

    /**
     * Asks the server to delete one comment by its uxid and removes it from the list only when the
     * reply status is "OK"; any other status leaves the row in place.
     */
    private void dataDelete(final Comment comment) {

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

                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // The server's message is shown whether the delete succeeded or not.
                    String message = responseJson.getString("message");
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }catch (JSONException e){}

                try {
                    String status = responseJson.getString("status");
                    if (status.equals("OK")) {
                        eqiozCommentAdapter.delete(comment.getUxid());
                    }
                }catch (JSONException e){}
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
     * The delete option is offered only for comments without a worker uxid; comments linked to a
     * worker get a sheet without it.
     */
    private void commentOption(final Comment comment) {
        int resID = R.menu.eqioz_sheet_comment;
        if(TextUtils.isEmpty(comment.getWorkerUxid())) {
            resID = R.menu.eqioz_sheet_comment_with_delete;
        }
        new BottomSheet.Builder(this).sheet(resID).listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case R.id.copy:
                        String textCopy = "";
                        // When a comment has both an image and text, the text is copied, since it
                        // is assigned second; with neither, an empty string is copied.
                        if (!TextUtils.isEmpty(comment.getImage())) {
                            textCopy = EqiozConfig.APP_HOST_IMAGE_COMMENT + comment.getImage();
                        }

                        if (!TextUtils.isEmpty(comment.getText())) {
                            textCopy = comment.getText();
                        }

                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("Pesan", textCopy);
                        clipboard.setPrimaryClip(clip);
                        Toast.makeText(mContext, "Dicopy ke Clipboard!", Toast.LENGTH_SHORT).show();

                        break;

                    case R.id.delete:

                        // Deletion needs a yes in the confirm dialog; no does nothing.
                        Confirm confirm = new Confirm(mContext);
                        confirm.open("Yakin ingin hapus pesan ?", new Confirm.OnConfirm() {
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
     * Posts a non-empty text comment with the current comment token. The callback runs whenever
     * the reply holds a "comment" object, then the server message is shown, and only an "OK"
     * status replaces the stored token. Empty text returns at once without a request or callback.
     */
    private void sendCommentText(final String text, final OnComment onComment) {

        if(!TextUtils.isEmpty(text)) {
            // When no token is stored yet, a fresh one is made but not saved, so the saved token
            // changes only after an OK reply; after a failure, the next send reuses the same
            // stored token.
            String token = appSettings.getString("comment_token", TimeFunc.generateId("CMT_TKN"));

            AsyncHttpClient myClient = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            myClient.setCookieStore(myCookieStore);

            RequestParams params = new RequestParams();
            params.put(mThreadKey, mTransactionUxid);
            params.put("comment_text", text);
            params.put("comment_token", token);


            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + mThread + "_text_add/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressViewBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    progressViewBottom.setVisibility(View.GONE);

                    String responseStr = new String(response);

                    JSONObject responseJson = null;
                    try {
                        responseJson = new JSONObject(responseStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    try {
                        String commentInfoStr = responseJson.getString("comment");
                        Comment comment = new Comment(commentInfoStr);

                        // The caller's callback runs before the status check, so it fires for any
                        // reply with a parseable "comment", even when the status is not "OK".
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
                        if (status.equals("OK")) {
                            // A new token is saved only after an OK reply, so the next comment
                            // goes out under a different token.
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
     * Uploads a local image file as a comment with an empty text field, under the same token rules
     * as text. If the file does not exist, no request is made and the callback never runs.
     */
    private void sendCommentImage(String path, final OnComment onComment) {

        final File imageFile = new File(path);
        if(imageFile.exists()) {
            String token = appSettings.getString("comment_token", TimeFunc.generateId("CMT_TKN"));

            AsyncHttpClient myClient = new AsyncHttpClient();
            PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
            myClient.setCookieStore(myCookieStore);

            // Uploads get 120000 ms, i.e. two minutes, for both connect and response, as image
            // bodies can take longer than the default.
            myClient.setTimeout(120000);
            myClient.setResponseTimeout(120000);

            RequestParams params = new RequestParams();
            params.put(mThreadKey, mTransactionUxid);
            params.put("comment_text", "");
            params.put("comment_token", token);
            try {
                params.put("comment_image", imageFile);
            } catch (FileNotFoundException e1) {
            }


            myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + mThread + "_image_add/", params, new AsyncHttpResponseHandler() {
                @Override
                public void onStart() {
                    progressViewBottom.setVisibility(View.VISIBLE);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    progressViewBottom.setVisibility(View.GONE);

                    String responseStr = new String(response);

                    JSONObject responseJson = null;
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
                        String status = responseJson.getString("status");
                        if (status.equals("OK")) {
                            // Once the server accepts the image, the temp file written by
                            // decodeFile is deleted; on any other status the file stays on
                            // storage.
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

                }
            });
        }


    }

    /**
     * Turns off the transition animation whenever the screen is paused, matching the no-animation
     * exit of the up arrow.
     */
    @Override
    protected void onPause(){
        super.onPause();
        overridePendingTransition(0, 0);
    }

    /**
     * Reloads the transaction card each time the screen comes back, so a transaction removed in
     * the meantime closes this screen through the NOT_EXISTS status.
     */
    @Override
    protected void onResume(){
        super.onResume();
        getTransactionInfo(mTransactionUxid);
    }

    /**
     * Handles the picked image: the content uri is resolved to a file path, shrunk to a 400 by 400
     * box by decodeFile, written to a temp file, and uploaded; the new comment is appended at the
     * bottom. Any exception in this chain is dropped and nothing is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch(requestCode){
            case REQUEST_CODE:
                if(resultCode == Activity.RESULT_OK && data!=null){
                    Uri uri = data.getData();
                    try {
                        String path = FileUtils.getPath(mContext, uri);
                        if(!TextUtils.isEmpty(path)){
                            // 400 by 400 is the target box passed both to decoding and to scaling.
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
                    } catch (Exception e) {}


                }
                break;
        }
    }

    /**
     * Decodes the image at path toward the desired box, scales it, writes it as JPEG into a TEMP
     * folder on external storage and hands the new file to onCompress. Any failure, including out
     * of memory, is caught, and the callback is then not called.
     */
    private void decodeFile(String path, int DESIREDWIDTH, int DESIREDHEIGHT, OnCompress onCompress) {
        try{
            Bitmap unscaledBitmap = ScalingUtilities.decodeFile(path, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);

            Bitmap scaledBitmap;
            // For a bitmap inside the box, the divisors cancel: a 200 by 100 bitmap gives 0.5 and
            // 0.25, and 200/0.5 and 100/0.25 both give 400, so createScaledBitmap is asked for 400
            // by 400.
            if (unscaledBitmap.getWidth() <= DESIREDWIDTH && unscaledBitmap.getHeight() <= DESIREDHEIGHT) {

                float pembagiWidth = (float)unscaledBitmap.getWidth()/DESIREDWIDTH;
                float pembagiHeight = (float)unscaledBitmap.getHeight()/DESIREDHEIGHT;

                float scaleWidth = unscaledBitmap.getWidth()/pembagiWidth;
                float scaleHeight = unscaledBitmap.getHeight()/pembagiHeight;

                int imageWidth = (int) Math.floor(scaleWidth);
                int imageHeight = (int) Math.floor(scaleHeight);

                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, imageWidth, imageHeight, ScalingUtilities.ScalingLogic.FIT);

            } else {
                // A bitmap larger than the box in either side is scaled straight to the desired
                // size.
                scaledBitmap = ScalingUtilities.createScaledBitmap(unscaledBitmap, DESIREDWIDTH, DESIREDHEIGHT, ScalingUtilities.ScalingLogic.FIT);
            }

            // Store to tmp file

            String extr = Environment.getExternalStorageDirectory().toString();

            // mkdir creates only the TEMP folder itself; its parent is the external storage root.
            File mFolder = new File(extr + "/TEMP");
            if(!mFolder.exists()) {
                mFolder.mkdir();
            }

            // Five random digits are prefixed to the name, e.g. "04917" gives "04917atc.png", so
            // repeated attachments do not share one file.
            String rndm = getRandomString(5);
            String fineName = rndm + "atc.png";

            File f = new File(mFolder.getAbsolutePath(), fineName);
            String strMyImagePath = f.getAbsolutePath();
            try (FileOutputStream fos = new FileOutputStream(f))
            {
                // Quality 75 on a 0 to 100 scale trades some image detail for a smaller upload.
                scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);

                fos.flush();
                fos.close();

                // The callback, and so the upload, runs only after the bitmap was written and
                // flushed without an exception.
                onCompress.onFinish(new File(strMyImagePath));
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Frees the scaled bitmap's pixels right away, as it is no longer needed once the file
            // is written or the write failed.
            scaledBitmap.recycle();

        }catch(Throwable e){
        }

    }

    /**
     * Builds a string of sizeOfRandom characters, each picked uniformly from the ten digits; a
     * size of zero gives an empty string.
     */
    private String getRandomString(int sizeOfRandom){
        String allowedChar = "0123456789";
        Random random = new Random();
        StringBuilder sb = new StringBuilder();

        for(int i=0;i<sizeOfRandom;i++)
            sb.append(allowedChar.charAt(random.nextInt(allowedChar.length())));

        return sb.toString();
    }

    /**
     * Callback through which decodeFile hands over the written temp file.
     */
    public interface OnCompress{
        void onFinish(File file);
    }

    /**
     * Fetches the transaction's details and shows them on the card through open(). A reply whose
     * status is "NOT_EXISTS" closes the screen; a failed request or non-JSON reply changes
     * nothing.
     */
    public void getTransactionInfo(String transactionUxid) {

        AsyncHttpClient myClient = new AsyncHttpClient();
        PersistentCookieStore myCookieStore = new PersistentCookieStore(mContext);
        myClient.setCookieStore(myCookieStore);

        RequestParams params = new RequestParams();
        params.put("transaction_uxid", transactionUxid);

        myClient.post(EqiozConfig.APP_HOST + EqiozConfig.APP_CONTROLLER + "transaction_info/", params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String responseStr = new String(response);

                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                try {
                    // open() runs only when "transaction_info" is present and parses; otherwise
                    // the card keeps its previous state.
                    String transactionStr = responseJson.getString("transaction_info");
                    Transaction transaction = new Transaction(transactionStr);

                    open(transaction);

                } catch (JSONException e) {
                }

                try {
                    String status = responseJson.getString("status");
                    // The status is checked after open(), so a reply with both fields still fills
                    // the card before the screen closes.
                    if (status.equals("NOT_EXISTS")) {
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
     * Loads a customer-service record by its uxid and opens the rating form with it, showing the
     * bottom progress bar while the request runs. A reply without "custservice_info" opens
     * nothing.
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
                String responseStr = new String(response);

                JSONObject object = null;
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
     * Theme color value read in onCreate; open() derives the card's three text colors from it.
     */
    String color = "";

    /**
     * Fills the transaction card with code, order number and total, colors its text from the
     * theme, shows it and makes it clickable. Views are looked up each call, so repeated calls
     * simply overwrite the same views.
     */
    public void open(final Transaction transaction){

        CardView card = (CardView) findViewById(R.id.card);
        TextView txtCode = (TextView) findViewById(R.id.txtCode);
        TextView txtOrderNumber = (TextView) findViewById(R.id.txtOrderNumber);
        TextView txtTotal = (TextView) findViewById(R.id.txtTotal);


        // Only a layout that contains the card is filled; without it the method does nothing.
        if(card!=null){
            int colPrimary = EqiozUtils.getColorPrimary(color);
            int colPrimaryDark = EqiozUtils.getColorPrimaryDark(color);
            int colPrimaryBlacker = EqiozUtils.getColorPrimaryBlacker(color);


            txtCode.setTextColor(colPrimaryDark);
            txtTotal.setTextColor(colPrimaryBlacker);
            txtOrderNumber.setTextColor(colPrimary);


            txtCode.setText(transaction.getCode());
            // Selecting the code view lets a marquee-style TextView scroll text that is too long
            // to fit.
            txtCode.setSelected(true);
            txtOrderNumber.setText(transaction.getOrderNumber());

            // The total is formatted by StringFunc.toRupiah and prefixed with "Rp. ".
            txtTotal.setText("Rp. "+StringFunc.toRupiah(transaction.getTotal()));

            card.setVisibility(View.VISIBLE);
            card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When this screen was opened from the transaction view, a click does nothing,
                    // so tapping the card cannot stack another transaction view on top; otherwise
                    // it opens one and marks itself as the launcher.
                    if(!mRunFrom.equals("transaction_view")) {
                        Intent intent = new Intent(mContext, EqiozTransactionViewActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        intent.putExtra("transaction_uxid", transaction.getUxid());
                        intent.putExtra("run_from", "comment_order");
                        startActivity(intent);
                    }
                }
            });

            // Scrolls to the last comment 300 ms after the card appears, as the now visible card
            // changes the space left for the list.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(eqiozCommentAdapter.getCount());
                }
            }, 300);
        }
    }

    /**
     * Callback through which the send methods hand the comment returned by the server to the
     * caller.
     */
    public interface OnComment{
        void onFinish(Comment comment);
    }

}
