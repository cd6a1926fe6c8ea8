/*
 * Shows the current user's inbox in a pull-to-refresh list whose loading is driven by
 * InboxListHandler. A pull calls refreshTop, and the inbox action broadcast calls refresh. A long
 * press opens a menu to reply or delete. Each dialog is built once and reused, and the message it
 * acts on is kept in item. Confirmed actions call MessageController on a background thread and
 * report the status to a BaseHandler: 0 is success, -2 is a network error, and anything else is a
 * failure. A successful send broadcasts an outbox refresh.
 */
package com.lorretix.ask.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorretix.ask.R;
import com.lorretix.ask.adapter.InboxListAdapter;
import com.lorretix.ask.control.MessageController;
import com.lorretix.ask.handler.InboxListHandler;
import com.lorretix.ask.model.Message;
import com.lorretix.ask.model.MessageType;
import com.lorretix.ask.model.User;
import com.lorretix.ask.service.AskApplication;
import com.lorretix.ask.ui.widget.PullToRefreshBase;
import com.lorretix.ask.ui.widget.PullToRefreshListView;
import com.lorretix.ask.util.AskResult;

public class InboxListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener {
	
	private AskApplication application;
	/**
	 * Read once in onCreate and shared by the list handler and both server calls.
	 */
	private User user;
	private InboxListAdapter adapter;
	private InboxListHandler inboxListHandler;
	private AskReceiver askReceiver;
	
	/**
	 * The message the open dialog acts on. Each dialog method sets it before showing, and the
	 * reused dialog listeners read this field because they were created during the first call.
	 */
	Message item = null;
	/**
	 * Delete confirmation, built on first use and reused.
	 */
	Dialog dialog = null;
	AlertDialog selectDialog = null;
	AlertDialog sendMessageDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lorretix_list);
        
        application = (AskApplication) getApplication();
        user = application.getCurrentUser();
        
        // Registered here and unregistered in onDestroy, so refresh broadcasts only reach a live
        // activity.
        askReceiver = new AskReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("www.lorretix.intent.action.inbox");
        registerReceiver(askReceiver, intentFilter);
        
        inboxListHandler = new InboxListHandler(InboxListActivity.this, user);		
		PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.list);
		// The adapter gets the loading and reload footer layouts plus the list handler. It is also
		// set below as the scroll listener.
		adapter = new InboxListAdapter(listView, this, R.layout.footer_loading, R.layout.footer_reloading, inboxListHandler);
		listView.getRefreshableView().setAdapter(adapter);
		listView.getRefreshableView().setDivider(getResources().getDrawable(R.drawable.sepreate_line));
		listView.getRefreshableView().setOnScrollListener(adapter);
		
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed row's message is looked up by position in the adapter list and
				// handed to the action menu.
				Message item = (Message) adapter.getList().get(position);
				selectDialog(item);
				return true;
			}
		});
        
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView)view.findViewById(R.id.tv_content);
				// Tapping a row toggles its content. Text spanning more than one line collapses to
				// a single ellipsized line. Otherwise it expands to full height, so repeated taps
				// alternate.
				if(tv.getLineCount()>1)
				{	
					tv.setSingleLine(true);
					tv.setEllipsize(TextUtils.TruncateAt.END);
				}
				else{
					tv.setSingleLine(false);
					tv.setEllipsize(null);
				}
			}
		});
        //下拉刷新
        listView.setOnRefreshListener(this);
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(askReceiver);
	}

    
    /**
     * The first call builds the dialog. Later calls only update item and show it again, so the
     * confirm listener must read item, not selectedItem.
     */
    private void delete(final Message selectedItem){
    	item = selectedItem;
    	if(dialog==null){
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.favorite_dialog_title)
        		.setMessage(R.string.message_dialog_content)
        		.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();
    				}
    			})
            	.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
            		 public void onClick(DialogInterface dialog, int id) {
            			 // The message confirmed now, kept for the reply even if item changes meanwhile.
            			 final Message deleting = InboxListActivity.this.item;
            			 Handler handler = new BaseHandler() {
         					public void handleMessage(android.os.Message msg) {
     						
     							switch (msg.what) {
     								case 0:
     									Toast.makeText(getApplicationContext(), R.string.delete_message_sucess, Toast.LENGTH_LONG).show();
     									// The deleted message is removed by object identity. When
     									// none remain, the empty view is shown.
     									adapter.getList().remove(deleting);
     									adapter.notifyDataSetChanged();
     									if(adapter.getList().size() == 0){
     										findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);
     									}
     									break;
     								case -2:
     									Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_LONG).show();
     									break;
     								case -1:
     								default:
     									Toast.makeText(getApplicationContext(), R.string.delete_message_fail, Toast.LENGTH_LONG).show();
     									break;
     							}
     						}
     					};
     					new Thread(){
     						public void run() {
     							android.os.Message message = new android.os.Message();

     							MessageController controller = new MessageController();
     							// Deletes from the user's inbox box by the message _id.
     							AskResult result = controller.deleteMessage(user, MessageType.USER_INBOX, deleting._id);
     							message.what = result.status;
     							message.obj = result;
     							handler.sendMessage(message);
     						};
     					}.start();
     					// The dialog closes at once. The outcome arrives later as a toast.
     					dialog.dismiss();
                 }
             });
        dialog = builder.create();
    	}
    	dialog.show();
    }
    
    /**
     * Item 0 opens the reply dialog and item 1 the delete confirmation, following the order of
     * R.array.message_operate.
     */
    public void selectDialog(Message selectedItem){
    	item = selectedItem;
    	if(selectDialog==null){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(R.string.favorite_dialog_title);	
    	   builder.setItems(R.array.message_operate, new DialogInterface.OnClickListener() {
    		   public void onClick(DialogInterface dialog, int which) {
    		       switch(which){
    		       case 0:
    		    	   // The listener was built during the first call, so it passes the field
    		    	   // holding the latest selection.
    		    	   sendMessageDialog(InboxListActivity.this.item);
    		    	   break;
    		       case 1:
    		    	   delete(InboxListActivity.this.item);
    		    	   break;
    		       }
    		       selectDialog.dismiss();
    		    }
    		});
    	 selectDialog = builder.create();
    	}
    	selectDialog.show();
    }
    
    /**
     * The dialog view and its EditText are inflated once, so the same text box is reused across
     * replies. It is emptied after every result, whatever the status.
     */
    public void sendMessageDialog(final Message selectedItem){
    	item = selectedItem;
    	if(sendMessageDialog==null){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
    	builder.setTitle(R.string.send_message); 
    	View view = View.inflate(getApplicationContext(), R.layout.dialog_send_message, null);
    	final EditText sendMessageContent = (EditText) view.findViewById(R.id.et_send_message_content);
    	   builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
        		 public void onClick(DialogInterface dialog, int id) {
        			 Handler sendHandler = new BaseHandler() {
     					public void handleMessage(android.os.Message msg) {
 						
 							switch (msg.what) {
 								case 0:
 									Toast.makeText(getApplicationContext(), R.string.send_message_success, Toast.LENGTH_LONG).show();
 									//发送发件箱广播
 									Intent intentsend  =new Intent();
 									intentsend.setAction("www.lorretix.intent.action.outbox");
 									intentsend.putExtra("refresh",true);
 									sendBroadcast(intentsend);
 									break;
 								case -2:
 									Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_LONG).show();
 									break;
 								case -1:
 								default:
 									Toast.makeText(getApplicationContext(), R.string.send_message_fail, Toast.LENGTH_LONG).show();
 									break;
 							}
 							sendMessageContent.setText("");
 						}
 					};
 					new Thread(){
 						public void run() {
 							android.os.Message message = new android.os.Message();

 							MessageController controller = new MessageController();
 							// The text and the recipient, the uid of the selected message, are
 							// read on the background thread when it runs.
 							AskResult result = controller.addMessage(user, sendMessageContent.getText().toString(), InboxListActivity.this.item.uid);
 							message.what = result.status;
 							message.obj = result;
 							sendHandler.sendMessage(message);
 						};
 					}.start();
 					// The dialog closes before the send finishes. The result shows later as a
 					// toast.
 					sendMessageDialog.dismiss();
             }
         });
    	  builder.setNegativeButton(R.string.dialog_cancle, new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int which) {
    		   sendMessageDialog.dismiss();
    	    }
    	   });
    	  builder.setView(view);
    	  sendMessageDialog = builder.create();
    	}
    	sendMessageDialog.show();
    }
    
    /**
     * 
     * 功能描述：广播接收者
     *
     */
    public class AskReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the inbox action is registered, but the action is still checked before
			// refreshing.
			if(action.equals("www.lorretix.intent.action.inbox")){
				if(inboxListHandler !=null ){
					inboxListHandler.refresh();
				}
			}
		}
    	
    }

	/**
	 * A pull-down reloads the newest messages through the list handler.
	 */
	public void onRefresh() {
		inboxListHandler.refreshTop();
	};
}
