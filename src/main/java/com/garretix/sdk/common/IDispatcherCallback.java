package com.garretix.sdk.common;

import java.io.Serializable;

/**
 * <h1>异步调用结果回调接口</h1>
 * 该接口用于接收后台异步调用结果
 * <h3>AsyTask接口抽象回调接口</h3>
 *
 */
public interface IDispatcherCallback extends Serializable{

	/**
	 * 任务完成后的回调该方法来处理任务后续
	 * <li>
	 * 如果有错误信息，resultObj是String类型，信息是错误描述</li>
	 * 
	 * @param resultCode 任务执行结果代码
	 * @param resultObj   任务执行结果对象
	 **/
	public void doFinished(int resultCode,  Serializable resultObj);
	
}
