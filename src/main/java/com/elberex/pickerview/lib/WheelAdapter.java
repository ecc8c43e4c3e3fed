package com.elberex.pickerview.lib;

//滚轮选择器的数据适配器
public interface WheelAdapter {

    //得到索引对应的item
    String getItem(int index);

    //得到Items的总数
    int getItemsCount();

    //得到item的最大长度
    int getMaximumLength();
}
