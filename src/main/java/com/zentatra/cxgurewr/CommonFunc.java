package com.zentatra.cxgurewr;

import java.util.Random;

/**
 * Letter tables and helpers shared by the word list and the spelling quiz.
 */
public class CommonFunc {
	/**
	 * Images of the word list's letter panel: index 0 is "all", then one image for each letter a
	 * to z, and the last image only closes the panel.
	 */
	public static final int[] letterImages = { R.drawable.all,
			R.drawable.a, R.drawable.b, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.f,
			R.drawable.g, R.drawable.h, R.drawable.i, R.drawable.j, R.drawable.k, R.drawable.l,
			R.drawable.m, R.drawable.n, R.drawable.o, R.drawable.p, R.drawable.q, R.drawable.r,
			R.drawable.s, R.drawable.t, R.drawable.u, R.drawable.v, R.drawable.w, R.drawable.x,
			R.drawable.y, R.drawable.z,
			R.drawable.word_list_hidden };

	/**
	 * The word head each panel image loads, by the same index; % matches every word.
	 */
	public static final char[] letters = "%abcdefghijklmnopqrstuvwxyz".toCharArray();

	/**
	 * Letter tiles of the spelling quiz, a to z.
	 */
	private static final int[] letterTiles = {
			R.drawable.a_b, R.drawable.b_b, R.drawable.c_b, R.drawable.d_b, R.drawable.e_b, R.drawable.f_b,
			R.drawable.g_b, R.drawable.h_b, R.drawable.i_b, R.drawable.j_b, R.drawable.k_b, R.drawable.l_b,
			R.drawable.m_b, R.drawable.n_b, R.drawable.o_b, R.drawable.p_b, R.drawable.q_b, R.drawable.r_b,
			R.drawable.s_b, R.drawable.t_b, R.drawable.u_b, R.drawable.v_b, R.drawable.w_b, R.drawable.x_b,
			R.drawable.y_b, R.drawable.z_b
	};

	/**
	 * Returns the letters one to an element, in random order.
	 */
	public static String[] shuffle(char[] chars) {
		String[] result = new String[chars.length];
		Random random = new Random();
		for (int i = 0; i < chars.length; i++) {
			int j = random.nextInt(i + 1);
			result[i] = result[j];
			result[j] = String.valueOf(chars[i]);
		}
		return result;
	}

	/**
	 * Returns the drawable id of the tile for a letter from a to z.
	 */
	public static int findImgByChar(char letter) {
		return letterTiles[letter - 'a'];
	}
}
