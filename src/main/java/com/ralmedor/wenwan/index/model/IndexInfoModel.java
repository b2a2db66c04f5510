package com.ralmedor.wenwan.index.model;

import java.util.List;

/**
 * Gson model of the /wenwan/index/index answer: the banner slides and one page of public goods.
 */
public class IndexInfoModel {

    /**
     * code and msg are part of the answer; the callers read only data.
     */
    private int code;
    private String msg;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private List<SlideBean> slide;
        private List<GoodsBean> goods;

        public List<SlideBean> getSlide() {
            return slide;
        }

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * One banner slide; href is either a web address or an activity class name.
         */
        public static class SlideBean {

            private String title;
            private String image;
            private String href;

            public String getTitle() {
                return title;
            }

            public String getImage() {
                return image;
            }

            public String getHref() {
                return href;
            }
        }

        /**
         * One goods row of the feed.
         */
        public static class GoodsBean {

            private String id;
            /**
             * 1 when the signed-in user has collected this goods, else 0.
             */
            private int collect;
            private String headimg;
            private String nikename;
            private String name;
            private String created;
            private String hits;
            /**
             * "0" to "4"; the feed shows a badge for "2", "3" and "4".
             */
            private String expert_status;
            private List<String> tag;
            private List<String> photo;
            private List<String> photo_big;
            private int vip;

            public String getId() {
                return id;
            }

            public int getCollect() {
                return collect;
            }

            public void setCollect(int collect) {
                this.collect = collect;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getNikename() {
                return nikename;
            }

            public String getName() {
                return name;
            }

            public String getCreated() {
                return created;
            }

            public String getHits() {
                return hits;
            }

            public String getExpert_status() {
                return expert_status;
            }

            public List<String> getTag() {
                return tag;
            }

            public List<String> getPhoto() {
                return photo;
            }

            public List<String> getPhoto_big() {
                return photo_big;
            }

            public int getVip() {
                return vip;
            }
        }
    }
}
