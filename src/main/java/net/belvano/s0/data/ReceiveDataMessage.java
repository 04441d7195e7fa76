/*
 * Server reply with a result code, a yes/no flag and a message text. The one-argument constructor
 * leaves the flag and message null.
 */
package net.belvano.s0.data;

import com.google.gson.JsonPrimitive;

public class ReceiveDataMessage {
    private String result;
    private String message;
    private String yn;

    public ReceiveDataMessage() {
    }

    public ReceiveDataMessage(String result, String yn, String message){
        this.result = result;
        this.yn = yn;
        this.message = message;
    }

    public ReceiveDataMessage(String result){
        this.result = result;
    }

    public String getResult(){
        return result;
    }
    public String getMessage(){ return message; }
    public String getYN(){ return yn; }

    /**
     * Reads the given JSON primitive as a string and uses none of this object's fields.
     */
    public String getJsonString(JsonPrimitive jObj){
        return jObj.getAsString();
    }
}
