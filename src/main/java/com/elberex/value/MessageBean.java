package com.elberex.value;

/**
 * Placeholder row of an empty list: NotMessageAdapter shows one hint row per bean.
 */
public class MessageBean {
}
