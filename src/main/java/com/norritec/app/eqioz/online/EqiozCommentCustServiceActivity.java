package com.norritec.app.eqioz.online;

import android.os.Bundle;

import com.norritec.app.eqioz.online.controller.EqiozRatingCustServiceForm;
import com.norritec.app.eqioz.online.model.CustService;

/**
 * The chat with one customer-service person: the order thread's screen on the comment_custservice
 * endpoints, keyed by custservice_uxid (held in mTransactionUxid), with no transaction to show.
 */
public class EqiozCommentCustServiceActivity extends EqiozCommentOrderActivity {

    CustService mCustService;

    {
        mThread = "comment_custservice";
        mThreadKey = "custservice_uxid";
    }

    @Override
    String threadUxid(Bundle extras) {
        if(!extras.containsKey("custServiceStr")){
            return "";
        }
        mCustService = new CustService(extras.getString("custServiceStr"));
        getSupportActionBar().setTitle(mCustService.getRealname());
        return mCustService.getUxid();
    }

    @Override
    public void getTransactionInfo(String transactionUxid) {
    }

    @Override
    public void openCustServiceRating(String custServiceUxid) {
        new EqiozRatingCustServiceForm(mContext).open(mCustService);
    }
}
