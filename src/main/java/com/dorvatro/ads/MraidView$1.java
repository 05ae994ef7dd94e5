package com.dorvatro.ads;

import android.view.View;

	/**
	 * Forwards every click on its view to the outer MraidView's closeAd().
	 */
	final class MraidView$1 implements View.OnClickListener {
	MraidView$1(MraidView outer) {
		this.outer=outer;
	}

	public final void onClick(View view) {
		outer.closeAd();
	}
  final MraidView outer;


	}
