/*
 * A single enum instance holds two Gson objects that are built on their first get(): a plain one
 * shared across the SDK, and one that reads ResponseData through a custom deserializer. The
 * deserializer maps the response's known keys onto setters, and it uses the plain Gson for the
 * nested errorStyle.
 */
package com.netease.urs.utils;

import com.netease.android.extension.func.NFunc0R;
import com.netease.android.extension.usage.NLazy;
import com.netease.urs.err.ErrorStyle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.netease.urs.ext.http.ResponseData;

import java.lang.reflect.Type;

public enum GsonHelper {
    INSTANCE;

    public NLazy<Gson> gson = new NLazy<>(new NFunc0R<Gson>() {
        @Override
        public Gson call() {
            return new Gson();
        }
    });

    /**
     * Only ResponseData gets the custom adapter; every other type is handled by Gson's defaults.
     */
    public NLazy<Gson> responseDataGson = new NLazy<>(new NFunc0R<Gson>() {
        @Override
        public Gson call() {
            ResponseDataTypeAdapter factory = new ResponseDataTypeAdapter();
            return new GsonBuilder()
                    .registerTypeAdapter(ResponseData.class, factory)
                    .create();
        }
    });

    /**
     * Every key is optional, and an absent key leaves the field at the ResponseData default. A
     * present key with the wrong type makes the getAs call throw. For example, "result":"abc"
     * fails the int parse, and a JSON null value passes has() and then fails in getAsString.
     */
    public static class ResponseDataTypeAdapter implements JsonDeserializer<ResponseData> {
        @Override
        public ResponseData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            JsonObject object = json.getAsJsonObject();
            ResponseData data = new ResponseData();
            if (object.has("result")) {
                data.setResultCode(object.get("result").getAsInt());
            }
            if (object.has("msg")) {
                data.setMessage(object.get("msg").getAsString());
            }
            if (object.has("key")) {
                data.setKey(object.get("key").getAsString());
            }
            if (object.has("iv")) {
                data.setIv(object.get("iv").getAsString());
            }
            if (object.has("enc")) {
                data.setEncrypted(object.get("enc").getAsBoolean());
            }
            if (object.has("ipv6")) {
                data.setIpv6(object.get("ipv6").getAsBoolean());
            }
            // An object becomes its JSON text, and any other element goes through getAsString. For
            // example, {"data":{"a":1}} gives "{\"a\":1}" and {"data":5} gives "5".
            if (object.has("data")) {
                JsonElement dataElement = object.get("data");
                // 对象类型的 data 保留为 JSON 文本
                data.setData(dataElement.isJsonObject() ? dataElement.getAsJsonObject().toString() : dataElement.getAsString());
            }
            if (object.has("errorStyle")) {
                // errorStyle must be a JSON object. It is written back out to text and parsed by
                // the plain Gson.
                String errorStyleJson = object.get("errorStyle").getAsJsonObject().toString();
                data.setErrorStyle(GsonHelper.INSTANCE.gson.get().fromJson(errorStyleJson, ErrorStyle.class));
            }
            return data;
        }
    }

}
