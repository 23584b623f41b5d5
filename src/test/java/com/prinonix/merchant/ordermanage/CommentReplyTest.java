/*
 * Tests replying to a buyer's review. It opens order O1004 in status "9" through
 * OrderListTest.openDetail and follows the comment status link to CommentActivity. There it checks
 * the stars and the buyer info line, that an empty reply is refused, and that a typed reply is
 * stored on the server's first comment.
 */
package com.prinonix.merchant.ordermanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RatingBar;
import android.widget.TextView;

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
        // A grade of 10 is five stars; the info line ends with the formatted options.
        assertEquals(5f, comment.<RatingBar>findViewById(R.id.stars).getRating(), 0);
        String options = comment.<TextView>findViewById(R.id.option).getText().toString();
        // The buyer info line must end with a space followed by the same options text shown in the
        // option view.
        assertTrue(comment.<TextView>findViewById(R.id.tv_buyer_info).getText().toString().endsWith(" " + options));
        tapView(comment.findViewById(R.id.submit));
        // With the reply field empty, submitting only shows a toast asking for text.
        waitForToast("请输入评价详情");

        type(comment, R.id.et_reply, "谢谢惠顾");
        tapView(comment.findViewById(R.id.submit));
        waitForToast("操作成功");
        // The first comment in the server state now holds the reply in comReply.
        JSONObject cm = (JSONObject) server.state().account().getJSONArray("comments").get(0);
        assertEquals("谢谢惠顾", cm.getString("comReply"));
    }
}
