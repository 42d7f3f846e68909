/*
 * Converts RTM messages to and from JSON through one shared Gson instance, whose runtime type
 * adapter records the concrete class in a "type" property. Serialising first copies the message
 * into one of the three local subclasses, and parsing reads the "type" label back to choose which
 * class to build.
 */
package com.ralvimex.messenger.chatmodule.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.agora.rtm.RtmMessage;

public class RtmMessageConverter {
    /**
     * Maps each local subclass to the label written into "type": RtmMessageImpl as "Message",
     * RtmImageMessageImp as "Image" and RtmFileMessageImp as "Audio".
     */
    public static  RuntimeTypeAdapterFactory< RtmMessage > vehicleAdapterFactory = RuntimeTypeAdapterFactory.of( RtmMessage.class, "type")
            .registerSubtype(RtmMessageImpl.class, "Message")
            .registerSubtype(RtmImageMessageImp.class, "Image")
        .registerSubtype(RtmFileMessageImp.class, "Audio");

    public static   Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(vehicleAdapterFactory)
            .create();

    public static  RtmMessage fromString(String value) {

        // Asking for the base type lets the adapter factory pick the subclass from the "type"
        // label.
        return gson.fromJson(value,  RtmMessage.class);
    }

    public static String fromObject( RtmMessage timestamps) {

        // Branches on substrings of the class name; any class matching neither string falls to the
        // image branch, where the cast throws unless the message is an RtmImageMessage.
        boolean isMessage = timestamps.getClass().getName().contains("RtmMessageImpl");
        boolean isAudioMessage = timestamps.getClass().getName().contains("RtmFileMessageImp");
        if(isMessage){
            RtmMessageImpl obj=new RtmMessageImpl(timestamps);
            // Passing RtmMessage.class as the declared type routes serialisation through the
            // adapter factory, which adds the "type" label.
            return gson.toJson(obj,  RtmMessage.class);
        }else  if(isAudioMessage){
            RtmFileMessageImp obj=new RtmFileMessageImp(timestamps);
            return gson.toJson(obj,  RtmMessage.class);
        }else {
            RtmImageMessageImp obj=new RtmImageMessageImp(timestamps);
            return gson.toJson(obj,  RtmMessage.class);
        }
    }
}
