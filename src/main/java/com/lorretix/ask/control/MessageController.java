/*
 * Wraps the private-message calls of the server API: sending, deleting, listing and counting
 * unread messages for a user. Each method builds form parameters with an action name, a login
 * string and client_type android, sends them through the inherited serverAdapter to the same
 * api.php endpoint (POST for changes, GET for reads), and parses the JSON reply into a new
 * AskResult. A reply status of 0 means success. A socket timeout becomes status -2, and any other
 * exception becomes status -1 with the exception text as message. No state is kept between calls.
 */
package com.lorretix.ask.control;

import com.lorretix.ask.model.Message;
import com.lorretix.ask.model.MessageType;
import com.lorretix.ask.model.UnreadMessageCount;
import com.lorretix.ask.model.User;
import com.lorretix.ask.util.AskResult;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageController extends BaseController
{
    /**
     * Sends content to the user identified by toUserEncodeId; data becomes true only when the
     * reply status is 0, so callers can test either data or status.
     */
    public AskResult addMessage(User user,String content,String toUserEncodeId)
    {
        AskResult askResult = new AskResult();
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params
            .add(new BasicNameValuePair("action", "send_user_message"));
        
        // A null user does not stop the request; an empty login_string is sent instead.
        if(user == null) {
            params.add(new BasicNameValuePair("login_string", ""));
        }
        else {
            params.add(new BasicNameValuePair("login_string", user.login_string));
        }
        
        params.add(new BasicNameValuePair("client_type", "android"));
        params.add(new BasicNameValuePair("content", content));
        params.add(new BasicNameValuePair("to_user_encode_id", toUserEncodeId));
        
        try
        {
            String resultStr = serverAdapter.invokeServerPost(params, "https://www.appvendor.example/api/api.php");
            
            JSONObject object = new JSONObject(resultStr);
            // If the reply has no status key, the result keeps the defaults of a new AskResult and
            // no exception is raised.
            if(object.has("status")) {
                
                String status = object.getString("status");
                
                // The status arrives as a string; a non-numeric value throws
                // NumberFormatException, which the generic catch turns into status -1.
                askResult.status = Integer.parseInt(status);
                if(askResult.status == 0) {
                    askResult.data = true;
                }
                else {
                    askResult.data = false;
                }
                
                
                
                // The server message is copied for success and failure alike, so callers can show
                // it either way.
                if(object.has("message")) {
                    askResult.message = object.getString("message");
                }
            }
            
        }
        catch (SocketTimeoutException e)
        {
            // -2 separates a timeout from other failures; the message is left unset here.
            askResult.status = -2;
        }
        catch (Exception e)
        {
            // Any other failure, including a reply that is not valid JSON, reports -1 with the
            // exception text as message.
            askResult.status = -1;
            askResult.message = e.getMessage();
        }
        
        
        return askResult;
    }
    
    
    /**
     * Deletes one message from the inbox or outbox chosen by type; status, data and message follow
     * the same rules as addMessage.
     */
    public AskResult deleteMessage(User user,MessageType type,int messageId)
    {
        AskResult askResult = new AskResult();
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params
            .add(new BasicNameValuePair("action", "delete_user_message"));
        
        if(user == null) {
            params.add(new BasicNameValuePair("login_string", ""));
        }
        else {
            params.add(new BasicNameValuePair("login_string", user.login_string));
        }
        
        params.add(new BasicNameValuePair("client_type", "android"));
        
        // Only the two box types map to a message_type; any other value, null included, sends the
        // request without that parameter.
        if(type == MessageType.USER_INBOX) {
            params.add(new BasicNameValuePair("message_type", "user_inbox"));
        }
        else if(type == MessageType.USER_OUTBOX){
            params.add(new BasicNameValuePair("message_type", "user_outbox"));
        }
        
        params.add(new BasicNameValuePair("message_id", messageId + ""));
        
        try
        {
            String resultStr = serverAdapter.invokeServerPost(params, "https://www.appvendor.example/api/api.php");
            
            JSONObject object = new JSONObject(resultStr);
            if(object.has("status")) {
                
                String status = object.getString("status");
                
                askResult.status = Integer.parseInt(status);
                if(askResult.status == 0) {
                    askResult.data = true;
                }
                else {
                    askResult.data = false;
                }
                
                
                
                if(object.has("message")) {
                    askResult.message = object.getString("message");
                }
            }
            
        }
        catch (SocketTimeoutException e)
        {
            askResult.status = -2;
        }
        catch (Exception e)
        {
            askResult.status = -1;
            askResult.message = e.getMessage();
        }
        
        
        return askResult;
    }
    
    

    /**
     * Fetches one page of up to 20 messages. pageNo is sent unchanged as start, and the list
     * handlers pass pageNo * 20, so their page 2 asks for start 40 with limit 20.
     */
    public AskResult getMessageList(User user, MessageType type, int pageNo)
    {
        AskResult askResult = new AskResult();
        List<Message> messageList = new ArrayList<Message>();
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params
            .add(new BasicNameValuePair("action", "get_user_message_list"));
        params.add(new BasicNameValuePair("start", (pageNo + "")));
        params.add(new BasicNameValuePair("limit", "20"));
        params.add(new BasicNameValuePair("client_type", "android"));
        // Unlike addMessage and deleteMessage, user must not be null here: it is dereferenced
        // before the try block, so the NullPointerException leaves the method instead of becoming
        // status -1.
        params.add(new BasicNameValuePair("login_string", user.login_string));
        
        // Any type other than USER_INBOX, null included, asks for the outbox.
        if(type == MessageType.USER_INBOX) {
            params.add(new BasicNameValuePair("message_type", "user_inbox"));
        }
        else {
            params.add(new BasicNameValuePair("message_type", "user_outbox"));
        }
         
        
        try
        {
            
            String resultStr = serverAdapter.invokeServerGet(params,"https://www.appvendor.example/api/api.php");
            
            JSONObject object = new JSONObject(resultStr);
            if(object.has("status")) {
                
                String status = object.getString("status");
                
                askResult.status = Integer.parseInt(status);
                if(askResult.status == 0) {
                    
                    // totalSize is set only when total_count is present; otherwise it keeps its
                    // default.
                    if(object.has("total_count")) {
                        askResult.totalSize = object.getInt("total_count");
                    }
                    
                    
                    // A status-0 reply without message_list makes getJSONArray throw, which ends
                    // as status -1 with no data.
                    JSONArray jsonArray = object.getJSONArray("message_list");
                    
                    for(int i = 0; i < jsonArray.length();i++) {
                        JSONObject jsonObject = jsonArray
                            .getJSONObject(i);
                        
                        Message message = Message.parseMessage(jsonObject);
                       
                        messageList.add(message);
                    }
                    
                    // data is assigned only on success; for a non-zero status only status and
                    // message are filled.
                    askResult.data = messageList;
                }
                
                if(object.has("message")) {
                    askResult.message = object.getString("message");
                }
            }
            
        }
        catch (SocketTimeoutException e)
        {
            askResult.status = -2;
        }
        catch (Exception e)
        {
            askResult.status = -1;
            askResult.message = e.getMessage();
        }
    
        return askResult;
    }
    
    
    /**
     * Reads the user's unread message counts; like getMessageList, it needs a non-null user.
     */
    public AskResult getUnreadMessageCount(User user)
    {
        AskResult askResult = new AskResult();
       
        // A default instance is created up front, so a successful reply without
        // unread_message_count still yields non-null data.
        UnreadMessageCount unreadMessageCount = new UnreadMessageCount();
        
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params
            .add(new BasicNameValuePair("action", "get_user_unread_message_count"));
  
        params.add(new BasicNameValuePair("client_type", "android"));
        params.add(new BasicNameValuePair("login_string", user.login_string));
        

        
        try
        {
            
            String resultStr = serverAdapter.invokeServerGet(params,"https://www.appvendor.example/api/api.php");
            
            JSONObject object = new JSONObject(resultStr);
            if(object.has("status")) {
                
                String status = object.getString("status");
                
                askResult.status = Integer.parseInt(status);
                if(askResult.status == 0) {
                    
                    if(object.has("unread_message_count")) {
                    
                        // The counts arrive as a nested JSON object and are handed whole to the
                        // model's parser.
                        JSONObject jsonObject = object.getJSONObject("unread_message_count");
                        unreadMessageCount = UnreadMessageCount.parseUnreadMessageCount(jsonObject);
                       
                       
                    }
                    
                    askResult.data = unreadMessageCount;
                }
                
                if(object.has("message")) {
                    askResult.message = object.getString("message");
                }
            }
            
        }
        catch (SocketTimeoutException e)
        {
            askResult.status = -2;
        }
        catch (Exception e)
        {
            askResult.status = -1;
            askResult.message = e.getMessage();
        }
    
        return askResult;
    }
    
    
    
}
