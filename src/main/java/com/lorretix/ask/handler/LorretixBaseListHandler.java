/*
 * Holds the shared state and screen logic for paged lists; subclasses supply getDataResult, which
 * fetches one page, and may override getEmptyText. Loads start from getValues, getNext, refresh or
 * refreshTop. Each starts a GetDataAsyncTask whose type is 0 for a first page, 1 for a following
 * page and 2 for a pull-to-top refresh, and results are delivered to resultAvailable or
 * resultTopAvailable. mValues mirrors the items handed to the callback, and pageNo counts pages
 * loaded successfully. The hosting activity must contain the loading, reloading, empty and list
 * views looked up here, since no lookup is null-checked.
 */
package com.lorretix.ask.handler;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.model.Base;
import com.lorretix.ask.ui.page.AbstractDataLoaderHandler;
import com.lorretix.ask.ui.page.AbstractDataResponseHandler;
import com.lorretix.ask.ui.page.AbstractDataResult;
import com.lorretix.ask.ui.page.LorretixBaseAsyncTask;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskResult;
import com.lorretix.ask.util.LorretixLog;
import com.lorretix.ask.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class LorretixBaseListHandler implements AbstractDataLoaderHandler<Base>, AbstractDataResponseHandler<AbstractDataResult<Base>> {
    private static final String TAG = LorretixBaseListHandler.class
            .getSimpleName();
    /**
     * Every item loaded so far, in the same order as the callback's list, so remove(position)
     * drops the same index from both.
     */
    public ArrayList<Base> mValues = new ArrayList<Base>();
    public HashMap<String, String> mParamMap;
    public Activity mActivity;
    public AbstractDataLoaderHandler.DataLoadedCallback<Base> mCallback;
    /**
     * Reported by canLoading: false from the start of a page request until its result arrives, and
     * after a failed load until a reload button is pressed.
     */
    public boolean mCanLoading = true;
    /**
     * True while the footer reload view is shown after a failed next page; the next result hides
     * it.
     */
    public boolean mReLoading = false;
    /**
     * Pages loaded successfully since the last reset; subclasses turn it into the offset pageNo *
     * 20.
     */
    public int pageNo = 0;
    
    @Override
    public void resultAvailable(int status,
            AbstractDataResult<Base> result)
    {
        // Any result first hides a footer reload view left from an earlier failure.
        if (mReLoading) {
            mCallback.showReloading(false);
            mReLoading = false;
        }
       
        mCanLoading = true;
        if (status == REQUEST_FIRST_SUCCESS)
        {
            LorretixLog
                    .i(TAG, "resultAvailable REQUEST_FIRST_SUCCESS");

            mValues.addAll(result.values);

            mCallback.dataLoaded(result.values);

            mActivity.findViewById(R.id.layout_loading).setVisibility(View.GONE);
            mActivity.findViewById(R.id.layout_reloading).setVisibility(View.GONE);

            // maxItems below 1 means nothing came back, so the list is swapped for the empty
            // layout and the footer loader is stopped.
            if (result.maxItems < 1)
            {
                mActivity.findViewById(R.id.list).setVisibility(View.GONE);
                mActivity.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
                
                TextView tv_emptyText = (TextView) mActivity.findViewById(R.id.empty_text);
                tv_emptyText.setText(getEmptyText());
                
                mCallback.showLoading(false);
            }
            else {
                mActivity.findViewById(R.id.list).setVisibility(View.VISIBLE);
                mActivity.findViewById(R.id.layout_empty).setVisibility(View.GONE);
                
                ((PullToRefreshListView) mActivity.findViewById(R.id.list)).getRefreshableView().setSelection(0);
                
                // A page with fewer than 20 items is taken as the last one, so the footer loader
                // is hidden; for example, 7 items stop paging, while exactly 20 keep it on for
                // getNext.
                if (result.maxItems < 20)
                {
                    mCallback.showLoading(false);
                }
            }
        }
        else if (status == REQUEST_SUCCESS)
        {
            LorretixLog
                    .i(TAG, "resultAvailable REQUEST_SUCCESS");

            mValues.addAll(result.values);
            mCallback.dataLoaded(result.values);

            // Zero items also ends paging, so both branches hide the footer whenever the page is
            // not full.
            if (result.maxItems > 0) {
                if (result.maxItems < 20)
                {
                    mCallback.showLoading(false);
                }
            }
            else {
                mCallback.showLoading(false);
            }
            
        }
        else if (status == REQUEST_FIRST_FAILED)
        {
            LorretixLog
                    .i(TAG, "resultAvailable REQUEST_FIRST_FAILED");

            // Paging stays blocked until the reload button is pressed, and the whole list is
            // replaced by the reloading layout.
            mCanLoading = false;
            mCallback.showLoading(false);
            Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show();
            
            ExceptionUtil.catchException(result.error,mActivity);
            
            mActivity.findViewById(R.id.layout_loading).setVisibility(View.GONE);
            mActivity.findViewById(R.id.list).setVisibility(View.GONE);
            
            View reloadView = mActivity.findViewById(R.id.layout_reloading);
            reloadView.setVisibility(View.VISIBLE);
            
            Button btnReload = (Button) reloadView.findViewById(R.id.btn_reload);
            btnReload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mActivity.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
                    reloadView.setVisibility(View.GONE);
                    mCanLoading = true;
                    mCallback.showLoading(true);
                    // Retries as a first-page load; the failed request did not advance pageNo, so
                    // the same page is requested again.
                    new GetDataAsyncTask(
                            mActivity,
                            0,
                            LorretixBaseListHandler.this).execute();
                }
            });
        }
        else if (status == REQUEST_FAILED)
        {
            LorretixLog
                    .i(TAG, "resultAvailable REQUEST_FAILED");

            mCanLoading = false;
            mCallback.showLoading(false);
            // For a failed next page, the items already shown stay and a reload view appears in
            // the footer instead.
            mReLoading = true;
            mCallback.showReloading(true);

            Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show();
            
            ExceptionUtil.catchException(result.error,mActivity);
            
            Button btnReload = (Button) mCallback.getReloadingView().findViewById(R.id.btn_reload);
            
            btnReload.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    mCallback.showReloading(false);
                    mReLoading = false;
                    mCanLoading = true;
                    mCallback.showLoading(true);
                    // Type 1 retries the next page at the unchanged pageNo; for example, offset 40
                    // again if two pages were loaded.
                    new GetDataAsyncTask(
                            mActivity,
                            1,
                            LorretixBaseListHandler.this).execute();
                }
            });
        }
    }

    /**
     * Handles a pull-to-top refresh: on success the new items replace all earlier ones; on failure
     * the old items stay and null is passed to refreshTop.
     */
    @Override
    public void resultTopAvailable(int status,AbstractDataResult<Base> result)
    {
        if(mReLoading) {
            mCallback.showReloading(false);
            mReLoading = false;
        }
        
       
        mCanLoading = true;
        if (status == REQUEST_SUCCESS) {
            mValues.clear();
            mCallback.clear();
            // A full page of 20 or more may have more after it, so the footer loader is switched
            // back on.
            if (result.values.size() >= 20) {
                mCallback.showLoading(true);
            }
            mValues.addAll(result.values);
            mCallback.refreshTop(result.values);
        } else if (status == REQUEST_FAILED) {
            Toast.makeText(mActivity, result.message, Toast.LENGTH_SHORT).show();
            
            ExceptionUtil.catchException(result.error,mActivity);
            
            mCallback.refreshTop(null);
        }
    }

    @Override
    public String getName()
    {
        return null;
    }

    /**
     * Starts the first load only when nothing is cached; otherwise it hands the cached items to
     * the new callback without a request.
     */
    @Override
    public void getValues(DataLoadedCallback<Base> callback)
    {
        if (mValues.isEmpty())
        {
            
            
            pageNo = 0;
             
            mCallback = callback;
            // The loader is shown only when no request is pending, but the task below is started
            // either way.
            if (true == mCanLoading)
            {
                mCallback.showLoading(true);
                LorretixLog
                        .i(TAG, "getValues");
                mCanLoading = false;
                
            }

            new GetDataAsyncTask(mActivity, 0,
                    LorretixBaseListHandler.this).execute();
        }
        else
        {
            callback.dataLoaded(mValues);
        }
    }
    
    /**
     * Loads the page after the last successful one; canLoading reports false until resultAvailable
     * runs.
     */
    @Override
    public void getNext(DataLoadedCallback<Base> callback)
    {
        // The callback is replaced on each call, so results go to the latest caller.
        mCallback = callback;
        LorretixLog.i(TAG, "getNext");
        mCanLoading = false;
        

        mCallback.showReloading(false);
        mCallback.showLoading(true);

        new GetDataAsyncTask(mActivity, 1,
                LorretixBaseListHandler.this).execute();
    }

    @Override
    public boolean canLoading()
    {
        LorretixLog.i(TAG, "canLoading mCanLoading["
                + mCanLoading + "]");
        return mCanLoading;
    }
    
    /**
     * Returns the live list, not a copy, so changes made by the caller affect mValues.
     */
    public ArrayList<Base> getValues()
    {
        return this.mValues;
    }
    
    /**
     * Reloads from the first page with the full-screen loader; mCallback must already be set by
     * getValues or getNext, since it is cleared here.
     */
    @SuppressLint("NewApi")
    public void refresh()
    {
        pageNo = 0;
        
        LorretixLog.i(TAG, "refresh");
        
        mValues.clear();
        mCallback.clear();
        
        mActivity.findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        mActivity.findViewById(R.id.layout_empty).setVisibility(View.GONE);
        mActivity.findViewById(R.id.list).setVisibility(View.GONE);
        mActivity.findViewById(R.id.layout_reloading).setVisibility(View.GONE);
        
        mCanLoading = false;
        new GetDataAsyncTask(mActivity, 0,
                LorretixBaseListHandler.this).execute();
    }
    
    /**
     * Swaps the map read by subclasses that use mParamMap, then reloads from page 0.
     */
    public void refresh(HashMap<String, String> paramMap) {
        
        this.mParamMap = paramMap;
        this.refresh();
    }
    
    /**
     * Resetting pageNo before the type 2 task makes it fetch offset 0; on success pageNo becomes
     * 1, so the next getNext asks for offset 20.
     */
    public void refreshTop() {
        pageNo = 0;
        
        new GetDataAsyncTask(mActivity, 2,
                LorretixBaseListHandler.this).execute();
    }
    
    /**
     * position must be a valid index; removing from both lists keeps them aligned.
     */
    public void remove(final int position)
    {
        mValues.remove(position);
        
        mCallback.remove(position);
    }
    
    public String getEmptyText() {
        
        return mActivity.getString(R.string.default_empty_text);
    }
    
    /**
     * Fetches one page for the current pageNo; it is called from GetDataAsyncTask and must not
     * return null, because the task reads its status.
     */
    public abstract AskResult getDataResult();
    
    class GetDataAsyncTask extends LorretixBaseAsyncTask
    {

        public GetDataAsyncTask(Context context, int type,
                AbstractDataResponseHandler<AbstractDataResult<Base>> responseHandler)
        {
            super(context, type, responseHandler);

        }

        @Override
        public AskResult getAskResult()
        {
            AskResult ret = getDataResult();

            
            // pageNo advances only on status 0, so a failed or timed-out request (-1 or -2) is
            // retried at the same offset.
            if(ret.status == 0) {
                pageNo++;
            }
          
            return ret;
        }
    }

    
}
