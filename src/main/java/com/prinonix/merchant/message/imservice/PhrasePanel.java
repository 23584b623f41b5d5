/*
 * Shows a list of quick-reply phrases inside the chat input extension and inserts a tapped phrase
 * at the cursor. loadPhrases fetches the list on an IO thread and fills the shared adapter on the
 * main thread. show builds the panel view, binds it to that adapter and adds it to the extension;
 * getPanelVisibility and setPanelVisibility then read and toggle it and report the state to the
 * parent extension. Loading and showing are independent, so the list fills in whenever the
 * response arrives, before or after show.
 */
package com.prinonix.merchant.message.imservice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.prinonix.merchant.R;
import com.prinonix.merchant.api.body.PhraseResultBody;
import com.prinonix.merchant.mine.PhraseManageActivity;
import com.prinonix.merchant.network.ApiServices;
import com.prinonix.merchant.utils.ToastUtil;
import com.raldaro.datalib.bean.BaseListBean;
import com.raldaro.datalib.network.ApiException;
import com.raldaro.datalib.network.BaseObserver;
import com.raldaro.datalib.network.ResponseTransformer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imkit.IMRongExtension;
import io.rong.imkit.RongExtension;

public class PhrasePanel {

    /**
     * Created once per PhrasePanel and used by every panel view that show builds, so data loaded
     * earlier appears at once.
     */
    private BaseQuickAdapter<PhraseResultBody, BaseViewHolder> phraseAdapter = new BaseQuickAdapter<PhraseResultBody, BaseViewHolder>(R.layout.item_phrase_panel) {

        @Override
        protected void convert(BaseViewHolder baseViewHolder, PhraseResultBody item) {
            baseViewHolder.setText(R.id.text, item.getChatContent());
        }
    };
    private View panelView;
    /**
     * Set to true by show and not reset anywhere in this class.
     */
    private boolean expanded=false;
    private boolean loaded = false;

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    private ApiServices repository = new ApiServices();

    public void loadPhrases() {
        repository.getMerchantService().getPhraseList().compose(new ResponseTransformer<BaseListBean<PhraseResultBody>>()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseObserver<BaseListBean<PhraseResultBody>>() {
            @Override
            public void onNext(BaseListBean<PhraseResultBody> phrases) {
                // Marked loaded on any successful response, even when the data list is null and
                // the adapter keeps its old rows.
                loaded=true;
                if (phrases.getData() != null) {
                    phraseAdapter.replaceData(phrases.getData());
                }
            }

            @Override
            public void onError(@org.jetbrains.annotations.NotNull Throwable throwable) {
                // API error codes 400 and 500 show a fixed toast; every other error, API or not,
                // goes to BaseObserver's default handling.
                if (throwable instanceof ApiException) {
                    int errorCode = ((ApiException) throwable).getErrorCode();
                    switch (errorCode) {
                        case 400:
                        case 500:
                            ToastUtil.INSTANCE.showToast("获取快捷回复列表失败");
                            break;
                        default:
                            super.onError(throwable);
                            break;
                    }
                } else {
                    super.onError(throwable);
                }
            }
        });
    }

    public void show(ViewGroup parentView) {
        expanded=true;
        panelView=createPanel(parentView.getContext(),parentView);
    }

    private View createPanel(final Context context, final ViewGroup editContainer) {
        // Inflated without a parent, so the layout params are set by hand: full width and the
        // height of the extension board dimension.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_phrase_panel, null);
        Resources resources = context.getResources();
        Integer height = (int) (resources.getDimension(R.dimen.rc_extension_board_height));
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        RecyclerView phraseList = view.findViewById(R.id.rv_phrase);
        phraseList.setLayoutManager(new LinearLayoutManager(context));
        DividerItemDecoration divider = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        phraseList.addItemDecoration(divider);
        phraseList.setAdapter(phraseAdapter);
        View footer = View.inflate(context, R.layout.layout_footer_phrase_in_chat, null);
        // The footer opens the phrase management screen in its manage mode.
        phraseAdapter.setFooterView(footer);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PhraseManageActivity.class)
                        .putExtra("type", PhraseManageActivity.TYPE_PHRASE_MANAGE));
            }
        });
        phraseAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Requires editContainer to be a RongExtension; the phrase is inserted at the
                // selection start of its input field, keeping the existing text on both sides.
                String phrase = phraseAdapter.getItem(position).getChatContent();
                RongExtension extension = (RongExtension) editContainer;
                EditText edit = extension.getInputEditText();
                int index = edit.getSelectionStart();
                Editable editable = edit.getText();
                editable.insert(index, phrase);
            }
        });
        editContainer.addView(view);
        return view;
    }



    public int getPanelVisibility(){
        // Before show has run there is no panel, so this reports GONE.
        return panelView==null? View.GONE:panelView.getVisibility();
    }

    public void setPanelVisibility(int visibility){

        if(panelView!=null){
            // Any value other than VISIBLE, including INVISIBLE, hides the panel as GONE. Both
            // branches also tell the parent, which must be an IMRongExtension, whether the phrase
            // panel is expanded. Does nothing before show.
            if(visibility== View.VISIBLE){
                panelView.setVisibility(View.VISIBLE);
                ((IMRongExtension)(panelView.getParent())).setPhrasePanelExpanded(true);
            }else{
                panelView.setVisibility(View.GONE);
                ((IMRongExtension)(panelView.getParent())).setPhrasePanelExpanded(false);
            }
        }

    }


}
