package com.dorvatro.ads;

import android.view.View;

	/**
	 * Forwards every click on its view to the outer MraidView's b().
	 */
	final class MraidView$1 implements View.OnClickListener {
	MraidView$1(MraidView mraidview) {
		outer=mraidview;
	}

	public final void onClick(View view) {
		outer.b();
	}
  final MraidView outer;


	}
