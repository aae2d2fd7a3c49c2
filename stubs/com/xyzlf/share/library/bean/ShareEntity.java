// stubs/: stands in for the xyzlf share library's ShareEntity (not served by any registry); written from its callers.
package com.xyzlf.share.library.bean;

/**
 * What to share: a title, a text and the path of an image file.
 */
public class ShareEntity {
    private final String title;
    private final String content;
    private String imgUrl;
    private boolean shareBigImg;

    public ShareEntity(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isShareBigImg() {
        return shareBigImg;
    }

    /**
     * True: the image file itself is shared; false: only the text is.
     */
    public void setShareBigImg(boolean shareBigImg) {
        this.shareBigImg = shareBigImg;
    }
}
