package com.elneren.project.im.smack.pep;

import java.util.List;

import org.jivesoftware.smackx.pubsub.Item;

/**
 * 监听接收到的个人事件
 */
public interface PEPListener {
	/**
	 * 处理接收到的事件
	 * @param from 发布消息的用户
	 * @param node 发布消息的节点名
	 * @param items 待处理的消息
	 */
	public void eventReceived(String from,String node,List<Item> items);
}
