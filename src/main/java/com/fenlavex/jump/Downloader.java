package com.fenlavex.jump;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Fetches the cross-promotion (package name, text and image) from the promo server
 */
public class Downloader {
	String url = System.getProperty("redirect.url", "http://localhost:8000/");
	String packageName, promoText;
	TextureRegion customAdR;
	RedirectManager redirectManager;

	Downloader(RedirectManager redirectManager) {
		this.redirectManager = redirectManager;
		download("package.txt", 1);
		download("text.txt", 2);
		download("image.png", 0);
	}

	/**
	 * Requests a file and hands it to the render thread
	 * @param type 0 for the image, 1 for the package name, 2 for the text, as RedirectManager.customAdLoaded takes them
	 */
	void download(String file, final int type) {
		HttpRequest request = new HttpRequest(HttpMethods.GET);
		request.setUrl(url + file);
		Gdx.net.sendHttpRequest(request, new HttpResponseListener() {
			public void handleHttpResponse(HttpResponse response) {
				if (response.getStatus().getStatusCode() != 200)
					return;
				final byte[] data = response.getResult();
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
						if (type == 0) {
							Pixmap pixmap = new Pixmap(data, 0, data.length);
							customAdR = new TextureRegion(new Texture(pixmap));
							pixmap.dispose();
						} else if (type == 1) {
							packageName = new String(data).trim();
						} else {
							promoText = new String(data).trim();
						}
						redirectManager.customAdLoaded(type);
					}
				});
			}

			public void failed(Throwable t) {}

			public void cancelled() {}
		});
	}

	void dispose() {
		if (customAdR != null)
			customAdR.getTexture().dispose();
	}
}
