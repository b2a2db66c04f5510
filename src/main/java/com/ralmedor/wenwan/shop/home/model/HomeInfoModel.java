package com.ralmedor.wenwan.shop.home.model;

import java.util.List;

/**
 * Gson model of the /wenwan/shop/main answer: one page of shop goods.
 */
public class HomeInfoModel {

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

        private List<GoodsBean> goods;

        public List<GoodsBean> getGoods() {
            return goods;
        }

        /**
         * One goods row of the shop.
         */
        public static class GoodsBean {

            private String id;
            private String headimg;
            private String nikename;
            private String price;
            private String remark;
            private List<String> tag;
            private List<String> photo;

            public String getId() {
                return id;
            }

            public String getHeadimg() {
                return headimg;
            }

            public String getNikename() {
                return nikename;
            }

            public String getPrice() {
                return price;
            }

            public String getRemark() {
                return remark;
            }

            public List<String> getTag() {
                return tag;
            }

            public List<String> getPhoto() {
                return photo;
            }
        }
    }
}
