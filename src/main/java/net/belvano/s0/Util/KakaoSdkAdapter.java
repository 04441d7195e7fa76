package net.belvano.s0.Util;

import com.kakao.auth.KakaoAdapter;

/**
 * The adapter handed to KakaoSDK.init.
 */
public class KakaoSdkAdapter extends KakaoAdapter {
}
