package com.vivo.favorite.favoritesdk.model;

/**
 * 收藏请求结构体
 * 
 * 使用方法：
 * <p>
 * 1、创建时调用关于Builder的set函数给参数赋值，最后调用build生成结构体对象
 * <p>
 * 2、创建结构体对象后可调用相应get方法获取参数值
 */
public class FavoriteReq {

    /** 收藏类型 - 收藏网页或者网址 */
    public static final int TYPE_URL = 0;

    /** 收藏类型 - 收藏图片 */
    public static final int TYPE_IMAGE = 1;

    /** 收藏类型 - 收藏字符串 */
    public static final int TYPE_TEXT = 2;

    /** 添加收藏操作 */
    public static final int OPERATION_ADD = 0;

    /** 删除收藏操作 */
    public static final int OPERATION_REMOVE = 1;

    /**
     * 收藏结构参数<br>
     * {@link #TYPE_URL}, {@link #TYPE_IMAGE}, {@link #TYPE_TEXT}
     */
    private int type;

    /** 是否需要弹窗提示 */
    private boolean needToast;

    /** 收藏标题 */
    private String title;

    /** 收藏的网页链接 */
    private String url;

    /** 返回图片的链接或路径信息 */
    private String imgUrl;

    /** 收藏的文本内容 */
    private String content;

    /** 收藏操作 */
    private int operation;

    /**
     * 获取收藏参数-收藏类型<br>
     * {@link #TYPE_URL}, {@link #TYPE_IMAGE}, {@link #TYPE_TEXT}
     * 
     * @return int
     */
    public int getType() {
        // When the builder never sets it, type stays 0, which is TYPE_URL.
        return type;
    }

    /**
     * 获取收藏参数-是否需要弹窗Toast提示
     * 
     * @return boolean
     */
    public boolean isNeedToast() {
        // False unless the builder sets it.
        return needToast;
    }

    /**
     * 获取收藏参数-标题
     * 
     * @return String
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取收藏参数-网址
     * 
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * 获取收藏参数-图片的链接或路径信息
     * 
     * @return String
     */
    public String getImgUrl() {
        // imgUrl is encoded for every type, while title and url are encoded only for TYPE_URL and
        // content only for TYPE_TEXT (see FavoriteUtils.toAddFavorite).
        return imgUrl;
    }

    /**
     * 获取收藏参数-文本内容
     * 
     * @return String
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取收藏参数-操作<br>
     * {@link #OPERATION_ADD}, {@link #OPERATION_REMOVE}
     * 
     * @return int
     */
    public int getOperation() {
        // When the builder never sets it, operation stays 0, which is OPERATION_ADD, as the
        // builder documentation states.
        return operation;
    }

    /**
     * 收藏请求参数类Builder
     */
    public static class Builder {

        /**
         * Every setter writes straight into this one instance; nothing is copied.
         */
        private FavoriteReq req;

        public Builder() {
            req = new FavoriteReq();
        }

        /**
         * 设置收藏类型<br>
         * {@link FavoriteReq#TYPE_URL}, {@link FavoriteReq#TYPE_IMAGE}, {@link FavoriteReq#TYPE_TEXT}
         * 
         * @param type
         *            int
         * @return {@link Builder}
         */
        public Builder setType(int type) {
            // Any int is accepted; only TYPE_URL and TYPE_TEXT change which fields FavoriteUtils
            // encodes.
            req.type = type;
            return this;
        }

        /**
         * 设置收藏标题
         * 
         * @param title
         *            String
         * @return {@link Builder}
         */
        public Builder setTitle(String title) {
            req.title = title;
            return this;
        }

        /**
         * 设置收藏网址
         * 
         * @param url
         *            String
         * @return {@link Builder}
         */
        public Builder setUrl(String url) {
            req.url = url;
            return this;
        }

        /**
         * 设置返回图片的链接或路径信息
         * 
         * @param imgUrl
         *            String
         * @return {@link Builder}
         */
        public Builder setImgUrl(String imgUrl) {
            req.imgUrl = imgUrl;
            return this;
        }

        /**
         * 设置文本内容
         * 
         * @param content
         *            String
         * @return {@link Builder}
         */
        public Builder setContent(String content) {
            req.content = content;
            return this;
        }

        /**
         * 设置是否需要弹窗提示
         * 
         * @param needToast
         *            boolean
         * @return {@link Builder}
         */
        public Builder setNeedToast(boolean needToast) {
            req.needToast = needToast;
            return this;
        }

        /**
         * 收藏操作<br>
         * {@link FavoriteReq#OPERATION_ADD}, {@link FavoriteReq#OPERATION_REMOVE}<br>
         * 默认为：{@link FavoriteReq#OPERATION_ADD}
         * 
         * @param operation
         *            int
         * @return {@link Builder}
         */
        public Builder setOperation(int operation) {
            req.operation = operation;
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy. A setter called after build still
         * changes the returned request, and calling build twice gives the same object. No field is
         * checked here.
         */
        public FavoriteReq build() {
            return req;
        }
    }
}
