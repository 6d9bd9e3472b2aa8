/*
 * Wraps a server reply: a response code, messages in several variants, and a typed payload in
 * data. Callers test the code with isSuccess, isMobileOrEmailChanged and isInvalidToken, and show
 * text from getMessage, which picks the first usable message.
 */
package com.calviza.beIN.beans;

public class BaseResponse<T> {
    private String message,arMessage,frMessage,responseCode, developerMessage;
    private T data;
    private boolean isTimeOut;

    /**
     * Returns the first value that is neither null nor empty, checking message, arMessage,
     * frMessage and developerMessage in that order, or an empty string if none qualifies. For
     * example, message "" with arMessage "x" gives "x".
     */
    public String getMessage() {
        String message = "";
        if (this.message != null && !this.message.isEmpty()){
            message = this.message;
        } else if (this.arMessage != null && !this.arMessage.isEmpty()){
            message = this.arMessage;
        } else if (this.frMessage != null && !this.frMessage.isEmpty()){
            message = this.frMessage;
        }else if (this.developerMessage != null && !this.developerMessage.isEmpty()){
            message = this.developerMessage;
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Unlike getMessage, this returns the raw field, which may be null.
     */
    public String getArMessage() {
        return arMessage;
    }

    public void setArMessage(String arMessage) {
        this.arMessage = arMessage;
    }

    public String getFrMessage() {
        return frMessage;
    }

    public void setFrMessage(String frMessage) {
        this.frMessage = frMessage;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    /**
     * Only the exact string "1" counts as success; null or any other code, including " 1", gives
     * false.
     */
    public boolean isSuccess() {
        return responseCode != null && responseCode.equals("1");
    }

    /**
     * True only for the exact code "-10".
     */
    public boolean isMobileOrEmailChanged(){
        return responseCode != null && responseCode.equals("-10");
    }

    public String getDeveloperMessage() {
        return developerMessage;
    }

    public void setDeveloperMessage(String developerMessage) {
        this.developerMessage = developerMessage;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * True only for the codes "9999" and "-9999"; a null code gives false.
     */
    public boolean isInvalidToken() {
        boolean isInvalidToken = false;

        try {
            if (responseCode !=null && (responseCode.equals("9999") || responseCode.equals("-9999"))){
                isInvalidToken = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isInvalidToken;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "message='" + message + '\'' +
                ", arMessage='" + arMessage + '\'' +
                ", frMessage='" + frMessage + '\'' +
                ", responseCode='" + responseCode + '\'' +
                ", developerMessage='" + developerMessage + '\'' +
                ", data=" + data +
                ", isTimeOut=" + isTimeOut +
                '}';
    }
}
