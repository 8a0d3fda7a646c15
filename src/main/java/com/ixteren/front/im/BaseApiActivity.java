/*
 * Base for activities that call the HTTP API. It receives the ApiCallback results and reposts each
 * one through runOnUiThread to the abstract onCallApiSuccess or onCallApiFailure, so subclasses
 * can touch views directly in those handlers.
 */
package com.ixteren.front.im;

import com.sea_monster.exception.BaseException;
import com.sea_monster.network.AbstractHttpRequest;
import com.sea_monster.network.ApiCallback;

public abstract class BaseApiActivity extends BaseActivity implements ApiCallback
{

    @Override
    public void onComplete(final AbstractHttpRequest abstractHttpRequest, final Object o)
    {
        // The parameters are final so the Runnable can capture them.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                onCallApiSuccess(abstractHttpRequest, o);
            }
        });
    }

    @Override
    public void onFailure(final AbstractHttpRequest abstractHttpRequest, final BaseException e)
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                onCallApiFailure(abstractHttpRequest, e);
            }
        });
    }


    public abstract void onCallApiSuccess(AbstractHttpRequest request, Object obj);

    public abstract void onCallApiFailure(AbstractHttpRequest request, BaseException e);

}
