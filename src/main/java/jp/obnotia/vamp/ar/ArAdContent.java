/*
 * Builds AR ad content from a parsed VAST document and loads its 3D model through Sceneform, using
 * reflection only, so there is no compile-time reference to Sceneform classes. The constructor
 * checks that the content URL and the link URL are present and then stores them. load() chains
 * builder(), setSource(contentUrl), build(), thenAccept and exceptionally on the returned future.
 * Dynamic proxies stand in for Consumer and Function, and their handlers turn success or failure
 * into an ArResult that is passed to the caller's LoadListener. The result arrives asynchronously
 * after load() returns.
 */
package jp.obnotia.vamp.ar;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import vast.VastDocument;
import vast.VastException;
import logging.Log;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * ArVAST のパース結果をもとに、AR のコンテンツを作成・管理するクラスです。
 */
public final class ArAdContent implements Serializable {

    private String contentUrl;
    private String linkUrl;
    private String detailLabel;
    private float scale;

    /**
     * The checks run in order: a null document, then an empty content URL, then an empty link URL.
     * Each one throws a VastException with its own message, so a document that fails any check
     * produces no instance.
     */
    public ArAdContent(VastDocument arVAST) throws VastException {
        if (arVAST == null) {
            throw new VastException("arVAST is null.");
        }
        if (TextUtils.isEmpty(arVAST.getContentUrl())) {
            throw new VastException("contentURL not found in VAST.");
        }
        if (TextUtils.isEmpty(arVAST.getLink().getUrl())) {
            throw new VastException("linkURL not found in VAST.");
        }

        this.contentUrl = arVAST.getContentUrl();
        this.linkUrl = arVAST.getLink().getUrl();
        // The label and the scale are fixed here, and nothing in this class changes them after
        // construction.
        this.detailLabel = "商品の詳細をみる";
        this.scale = 1.0f;
    }

    /**
     * 表示するオブジェクトの詳細ページを表すラベルを取得します。
     *
     * @return 表示ラベル
     */
    public final String getDetailLabel() {
        return this.detailLabel;
    }

    /**
     * 遷移させる事のできるリンクURLを取得します。
     *
     * @return リンクURL
     */
    public final String getLinkUrl() {
        return this.linkUrl;
    }

    /**
     * 表示するコンテンツの描画倍率を取得します。
     *
     * @return 描画倍率
     */
    public final float getScale() {
        return this.scale;
    }

    /**
     * Sceneform の ModelRenderable をリフレクション経由でロードし、結果をリスナへ通知します。
     */
    public final void load(Context context, final LoadListener loadListener)
            throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // If the Sceneform classes are not on the classpath, Class.forName throws
        // ClassNotFoundException, which is passed on to the caller before any loading starts.
        final Class<?> modelRenderableClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable");
        final Class<?> modelRenderableBuilderClass = Class.forName("com.google.ar.sceneform.rendering.ModelRenderable$Builder");
        final Class<?> completableFutureClass = Class.forName("java.util.concurrent.CompletableFuture");
        final Class<?> consumerClass = Class.forName("java.util.function.Consumer");
        final Class<?> functionClass = Class.forName("java.util.function.Function");

        final Method builder = modelRenderableClass.getMethod("builder");
        // builder() is static, so the call is made with a null target.
        final Object builderInstance = builder.invoke(null);
        final Method setSource = modelRenderableBuilderClass.getMethod("setSource", Context.class, Uri.class);
        // Each reflective call returns the object that the next step operates on: the builder with
        // its source set, then the future returned by build().
        final Object sourcedBuilder = setSource.invoke(builderInstance, context, Uri.parse(contentUrl));
        final Method build = modelRenderableBuilderClass.getMethod("build");
        final Object renderableFuture = build.invoke(sourcedBuilder);
        final Method thenAccept = completableFutureClass.getMethod("thenAccept", consumerClass);
        // The proxy implements Consumer, so the future's call to accept(renderable) is routed to
        // ModelLoadHandler.invoke.
        final Object acceptedFuture = thenAccept.invoke(renderableFuture,
                Proxy.newProxyInstance(consumerClass.getClassLoader(), new Class<?>[]{consumerClass}, new ModelLoadHandler(loadListener)));
        final Method exceptionally = completableFutureClass.getMethod("exceptionally", functionClass);
        // exceptionally is attached to the future returned by thenAccept, so it sees failures from
        // the model load and also any exception thrown inside the success consumer. The returned
        // future is not kept.
        exceptionally.invoke(acceptedFuture,
                Proxy.newProxyInstance(functionClass.getClassLoader(), new Class<?>[]{functionClass}, new ModelErrorHandler(loadListener)));

    }

    /**
     * AR オブジェクトをロードする際に呼び出すイベントリスナです。
     */
    public interface LoadListener {
        /**
         * renderable is non-null only when the code is NO_ERROR; every error path passes null.
         */
        void onResult(ArResult arResult, Object renderable);
    }

    private final class ModelLoadHandler implements InvocationHandler {

        private LoadListener listener;

        public ModelLoadHandler(LoadListener listener) {
            this.listener = listener;
        }

        /**
         * Only accept is handled; any other method called on the proxy falls through and returns
         * null, which suits the void accept.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Log.debug();
            switch (method.getName()) {
                case "accept":
                    Object renderable = args[0];
                    if (listener != null) {
                        if (renderable != null) {
                            listener.onResult(new ArResult(ArResult.ResultCode.NO_ERROR, ""), renderable);
                        } else {
                            listener.onResult(new ArResult(ArResult.ResultCode.NETWORK_ERROR, "Unable to ar load object."), null);
                        }
                    } else {
                        Log.debug();
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }

    private final class ModelErrorHandler implements InvocationHandler {

        private LoadListener listener;

        public ModelErrorHandler(LoadListener listener) {
            this.listener = listener;
        }

        /**
         * Receives the Throwable through Function.apply. Returning null makes the recovered future
         * complete with null.
         */
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            Log.debug();
            switch (method.getName()) {
                case "apply":
                    Throwable throwable = (Throwable) args[0];
                    if (listener != null) {
                        if (throwable != null) {
                            // The message comes straight from the throwable and may itself be
                            // null.
                            listener.onResult(new ArResult(ArResult.ResultCode.NETWORK_ERROR, throwable.getMessage()), null);
                        } else {
                            listener.onResult(new ArResult(ArResult.ResultCode.NETWORK_ERROR, "Unable to load ar object."), null);
                        }
                    } else {
                        Log.debug();
                    }
                    break;
                default:
                    break;
            }
            return null;
        }
    }

}
