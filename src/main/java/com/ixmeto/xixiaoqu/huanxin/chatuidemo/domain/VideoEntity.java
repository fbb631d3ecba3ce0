/*
 * Mutable record with public fields and no behaviour, describing one video.
 */
package com.ixmeto.xixiaoqu.huanxin.chatuidemo.domain;

public class VideoEntity {
    //视频ID、名称、路径、持续时间和视频大小。
    public int ID;
    public String title;
    public String filePath;
    public int duration;
    public int size;
}
