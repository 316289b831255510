/*
 * Error object handed to URSAPICallback.onError. It carries a type, code and sub code, along with
 * optional extras set afterwards: an exposed response such as SmsUnlockCode, a tag, a display
 * message and error info. URSCodeSpec packs a type into the top three bits of an int and a code
 * into the low 29 bits, and the message getters turn a null message into an empty string.
 */
package com.netease.loginapi.expose;

import android.text.TextUtils;

import com.netease.loginapi.expose.vo.URSErrorInfo;

/**
 * 在{@link com.netease.loginapi.expose.URSAPICallback#onError(URSAPI, int, int, int, String, URSException, Object)}
 * 的回调方法中，第<code>ursException</code>参数将为此异常的一个实例。
 * 
 */
public class URSException extends RuntimeException {

    /**
     * Equals 3 << 29 (0x60000000); IO_EXCEPTION is 2 << 29 and RUNTIME_EXCEPTION is 1 << 29, so
     * every type sits inside TYPE_MASK.
     */
    public static final int BUSINESS_EXCEPTION = 1610612736;

    public static final int IO_EXCEPTION = 1073741824;

    public static final int RUNTIME_EXCEPTION = 536870912;

    public static class URSCodeSpec {

        private static final int TYPE_MASK = 0xE0000000;

        private static final int TYPE_SHIFT = 29;

        public static int getCode(int code) {
            // Keeps the low 29 bits, dropping any type bits.
            return code & 0x1FFFFFFF;
        }

        public static int getType(int code) {
            return code & TYPE_MASK;
        }

        /**
         * makeCode(IO_EXCEPTION, 411) gives 0x40000000 | 411 = 1073742235, from which getType
         * returns IO_EXCEPTION and getCode returns 411; any code bits above bit 28 are lost.
         */
        public static int makeCode(int type, int code) {
            return (type & TYPE_MASK) | (code & 0x1FFFFFFF);
        }

    }

    private Object exposedErrorResponse;

    private int code;

    private int codeType;

    private Object tag;

    private String ursMsg;

    private URSErrorInfo ursErrorInfo;

    private int subCode;

    /**
     * The type is stored exactly as given, without masking, and the code and sub code are kept as
     * separate fields, not packed.
     */
    public URSException(int codeSpec, int code, int subCode, Exception e) {
        super(e);
        this.codeType = codeSpec;
        this.code = code;
        this.subCode = subCode;
    }

    public static String codeSpecToString(int codeSpec, int code) {
        return "CodeSpec: " + typeDescription(codeSpec) + " " + code;
    }

    public int getCode() {
        return code;
    }

    public Object getExposedErrorResponse() {
        return exposedErrorResponse;
    }

    @Override
    public String getLocalizedMessage() {
        return (super.getLocalizedMessage() == null) ? "" : super
                .getLocalizedMessage();
    }

    @Override
    public String getMessage() {
        return (super.getMessage() == null) ? "" : super.getMessage();
    }

    public int getSubCode() {
        return subCode;
    }

    public Object getTag() {
        return tag;
    }

    public int getType() {
        return codeType;
    }

    public URSErrorInfo getUrsErrorInfo() {
        return ursErrorInfo;
    }

    public String getUrsMsg() {
        // Falls back to getMessage when ursMsg is null or empty, so the result is never null.
        if(TextUtils.isEmpty(ursMsg)) {
            return getMessage();
        }
        return ursMsg;
    }

    public void setExposedErrorResponse(Object exposedErrorResponse) {
        this.exposedErrorResponse = exposedErrorResponse;
    }

    public URSException setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public void setUrsErrorInfo(URSErrorInfo ursErrorInfo) {
        this.ursErrorInfo = ursErrorInfo;
    }

    public void setUrsMsg(String ursMsg) {
        this.ursMsg = ursMsg;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // For type IO_EXCEPTION and code 411 this produces "[CodeSpec: IO_EXCEPTION 411]" followed
        // by the message.
        builder.append(codeSpecToString(getType(), getCode()));
        builder.append("]");
        builder.append(getMessage());
        if (tag != null) {
            builder.append(" Tag:").append(tag);
        }
        return builder.toString();
    }

    public static String typeDescription(int codeSpec) {
        if (codeSpec == RUNTIME_EXCEPTION) {
            return "RUNTIME_EXCEPTION";
        } else if (codeSpec == IO_EXCEPTION) {
            return "IO_EXCEPTION";
        } else if (codeSpec == BUSINESS_EXCEPTION) {
            return "BUSINESS_EXCEPTION";
        }
        // Any other value, including 7, gives an empty name.
        return "";
    }
}
