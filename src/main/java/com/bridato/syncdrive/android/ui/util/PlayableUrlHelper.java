/*
 * Builds media URLs that carry the current access token as the NWB query parameter. The token is
 * read again on each call, so a changed token is picked up.
 */
package com.bridato.syncdrive.android.ui.util;

import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.minonia.auth.AuthenticationManager;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PlayableUrlHelper {
	private final ApiConfigManager apiConfigManager;
	private final AuthenticationManager authenticationManager;
	
	@Inject
	public PlayableUrlHelper(ApiConfigManager apiConfigManager, AuthenticationManager authenticationManager){
		this.apiConfigManager = apiConfigManager;
		this.authenticationManager = authenticationManager;
	}
	public final String buildMp3Url(String uid){
		// Example: uid 42 yields getMediaUrl() + "alternate/42/MP3?NWB=" + token. The media URL is
		// joined as-is, so it must end with a separator.
		return apiConfigManager.getMediaUrl() + "alternate/" + uid + "/MP3?NWB=" + authenticationManager.getAccessToken();
	}

	public final String buildAlternateUrl(String uid){
		return String.format("%salternate/%s/%s?NWB=%s", apiConfigManager.getMediaUrl(), uid,
				apiConfigManager.getVideoTranscodeRecipe(),
				authenticationManager.getAccessToken());
	}

	public final String appendNwbToken(final String url){
		// Uses & when url already contains a '?', otherwise ?. Example: a?b=1 becomes
		// a?b=1&NWB=token.
		return String.format("%s%sNWB=%s", url, (url.lastIndexOf("?") != -1? "&" : "?"), authenticationManager.getAccessToken());
	}
}
