/*
 * Sends a real login request through ResponseTransformer and BaseObserver on RxJava's io and
 * main-thread schedulers. A successful reply's data must reach onNext. A wrong password must
 * produce both a toast and exactly one ApiExceptionEvent on EventBus carrying the server's message
 * and a non-success code.
 */
package com.raldaro.datalib.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.prinonix.merchant.AppTestBase;
import com.prinonix.merchant.R;
import com.prinonix.merchant.api.body.LoginBean;
import com.prinonix.merchant.api.body.LoginBody;
import com.prinonix.merchant.login.LoginActivity;
import com.prinonix.merchant.network.ApiServices;
import com.raldaro.datalib.bean.ApiExceptionEvent;
import com.raldaro.datalib.bean.BaseBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The reply handling every job rests on: data passes on, a failure reaches the screen. */
public class ReplyHandlingTest extends AppTestBase {

    public static class Events {
        final List<ApiExceptionEvent> got = new ArrayList<>();

        @Subscribe
        public void on(ApiExceptionEvent event) {
            got.add(event);
        }
    }

    @Test
    public void successReplyPassesItsDataOn() {
        // The one-element array lets the anonymous observer store the data where the waiting test
        // can read it.
        LoginBean[] data = {null};
        new ApiServices().getMerchantService().login(new LoginBody("demo_shop", "abc12345"))
                .compose(new ResponseTransformer<>())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseBean<LoginBean>>() {
                    @Override
                    public void onNext(BaseBean<LoginBean> bean) {
                        data[0] = bean.getData();
                    }
                });
        // The reply is observed on the main thread, so the test polls until onNext has run.
        waitFor(() -> data[0] != null);
        assertFalse(data[0].getToken().isEmpty());
    }

    @Test
    public void failureReplyReachesTheScreenWithTheServersCodeAndMessage() {
        Events events = new Events();
        // Registered before the login tap so the failure event is not missed.
        EventBus.getDefault().register(events);
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.et_phone, "demo_shop");
        type(login, R.id.et_pwd, "wrong-password");
        login.findViewById(R.id.btn_login).performClick();

        waitForToast("用户名或密码错误");
        // Unregistered right after the toast so later events stay out; a count of one shows the
        // failure was reported once.
        EventBus.getDefault().unregister(events);
        assertEquals(1, events.got.size());
        assertEquals("用户名或密码错误", events.got.get(0).getMsg());
        assertFalse(events.got.get(0).getCode() == ResponseTransformer.SUCCESS_CODE);
    }
}
