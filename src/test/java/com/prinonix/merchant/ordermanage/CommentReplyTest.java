package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.ordermanage.detail.OrderDetailActivity;
import com.prinonix.merchant.ordermanage.dpj.CommentActivity;

import org.junit.Test;

public class CommentReplyTest extends AppTestBase {

    @Test
    public void replyingToABuyersReviewNeedsText() {
        loginDemo();
        OrderDetailActivity detail = OrderListTest.openDetail("O1004", "9");
        waitForText(detail, "O1004");
        tapView(detail.findViewById(R.id.tv_comment_status));
        CommentActivity comment = openStarted(CommentActivity.class);
        waitForText(comment, "橙子很甜");
        tapView(comment.findViewById(R.id.submit));
        waitForToast("请输入评价详情");

        type(comment, R.id.et_reply, "谢谢惠顾");
        tapView(comment.findViewById(R.id.submit));
        waitForToast("操作成功");
        JSONObject cm = (JSONObject) server.state().account().getJSONArray("comments").get(0);
        assertEquals("谢谢惠顾", cm.getString("comReply"));
    }
}
