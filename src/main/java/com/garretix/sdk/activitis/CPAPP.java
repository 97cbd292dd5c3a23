/*
 * Keeps a static Context reachable from anywhere, set by onCreate or setInstance, and relays
 * messages to an optional Handler. obtainMessage must be called before sendHandlerMessage: it
 * stores the Message that sendHandlerMessage then fills with arg1 and obj and sends.
 */
package com.garretix.sdk.activitis;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class CPAPP extends Application {
    private static Context instance = null;
	private Handler handler;
	private Message msg;

	/**
	 * Declared as the application in the manifest, so the SDK has a context before any screen
	 * sets one.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static Context getInstance(){
		if(instance==null){
			instance = new CPAPP();
		}
		return instance;
	}
	
	public static void setInstance(Context context){
		instance = context;
	}

	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	public void sendHandlerMessage(int value,Object object){
		setMsg(value, object);
		sendMessage(getMsg());
	}
	public Message obtainMessage(int what){
		// Clears the stored message first, so if no handler is set, a later sendHandlerMessage
		// finds no message and sends nothing.
		msg=null;
		if(getHandler()!=null){
			msg=getHandler().obtainMessage(what);
		}
		return msg;
	}
	/**
	 * 发送请求
	 * @param message
	 */
	private void sendMessage(Message message){
		if(message!=null){
			if(getHandler()!=null){
				getHandler().sendMessage(message);
			}
		}
	}

	
	private void setMsg(int value,Object object) {
		if(getMsg()!=null){
			getMsg().arg1 = value;
			getMsg().obj=object;
		}
	}

	private Message getMsg() {
		return msg;
	}
	
}
