/*
 * Generic server reply carrying an API name, a result code and an optional string array of extra
 * values.
 */
package net.belvano.s0.data;

import com.google.gson.JsonPrimitive;

public class ReceiveData {
    private String api;
    private String result;
    private String[] info;

    public ReceiveData() {
    }

    public ReceiveData(String api, String result, String[] info){
        this.result = result;
        this.api = api;
        this.info = info;
    }

    public ReceiveData(String api, String result){
        this.result = result;
        this.api = api;
    }

    public String getResult(){
        return result;
    }
    /**
     * Returns "" when info is null or index is at or past its end, for example length 2 and index
     * 2. Only the upper bound is checked, so index must not be negative.
     */
    public String getInfo(int index){ if(info !=null && info.length>index){return info[index];}else{return "";} }
    public String[] getInfo(){return info;}
    public String getApi(){return api;}

    public String getJsonString(JsonPrimitive jObj){
        return jObj.getAsString();
    }
}
