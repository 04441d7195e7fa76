/*
 * Server reply like the result/flag/message reply, with a user id added. The one-argument
 * constructor sets only the result and leaves yn, message and user_id null.
 */
package net.belvano.s0.data;

import com.google.gson.JsonPrimitive;

public class ReceiveNewDataMessage {
    private String result;
    private String message;
    private String yn;
    private String user_id;

    public ReceiveNewDataMessage() {
    }

    public ReceiveNewDataMessage(String result, String yn, String message, String user_id){
        this.result = result;
        this.yn = yn;
        this.message = message;
        this.user_id = user_id;
    }

    public ReceiveNewDataMessage(String result){
        this.result = result;
    }

    public String getResult(){
        return result;
    }
    public String getMessage(){ return message; }
    public String getYN(){ return yn; }
    public String getUserId(){ return user_id; }

    /**
     * Independent of the instance: it simply returns the primitive's string form.
     */
    public String getJsonString(JsonPrimitive jObj){
        return jObj.getAsString();
    }
}
