/*
 * An empty type with no fields or methods.
 */
package com.elberex.bean;

public class TopicCommentBean {
}
