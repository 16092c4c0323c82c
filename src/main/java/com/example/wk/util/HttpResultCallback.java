package com.example.wk.util;

/**
 * T is what onResult builds from the raw response, and onHandlerPost later receives it.
 */
public interface HttpResultCallback <T>{
    /**
     * http返回结果回调途径
     * 结果很简单的直接这里重写。
     * @param result 传回的json消息
     */
     T onResult(String result);

    /**
     * 开启异步线程获取网络数据的结果回调途径
     * 往往需要处理相关对象后的结果，
     * 结果比较复杂可以用这个重写，这个可以理解为延伸的方法，无需也可以不写
     * @param result 已经处理好的T对象
     */
    void onHandlerPost(T result);

    /**
     * 网络数据获取失败
     * 处理异常捕获类
     * @param error 错误信息
     * @param exception 捕获的异常
     */
    void onError(String error, Exception exception);
}
