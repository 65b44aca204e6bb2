/*
 * Routes the outcome of a metadata request to SyncManager for the owning UrlBatchRequestTask. On
 * success it passes the JSON, the connection and the owner's urlsHash on, and every other outcome
 * logs and ends the sync.
 */
package com.apptimize;

import java.net.HttpURLConnection;

import org.json.JSONObject;

class UploadCallback implements ResponseListener<JSONObject>
{
    final UrlBatchRequestTask owner;

    UploadCallback(UrlBatchRequestTask owner)
    {
        this.owner = owner;
    }

    @Override
    public void onSuccess(JSONObject data, HttpURLConnection urlconn)
    {
        SyncManager.handleSyncResponse(data, urlconn, owner.urlsHash);
        Logger.info(SyncManager.TAG, "metadata downloaded");
    }

    @Override
    public void onRejected()
    {
        Logger.error(SyncManager.TAG, "metadata request refused");
        // A refusal passes false, while busy and failure both pass true, matching their
        // retrying-later messages.
        SyncManager.completeSync(false);
    }

    @Override
    public void onRetryLater()
    {
        Logger.warn(SyncManager.TAG, "metadata server busy, retrying later");
        SyncManager.completeSync(true);
    }

    @Override
    public void onFailure()
    {
        Logger.warn(SyncManager.TAG, "metadata request failed, retrying later");
        SyncManager.completeSync(true);
    }

}
