// Stand-in for the VK SDK's VKScope (com.vk.api.sdk.auth): the access rights a VK sign-in asks
// for; only those the app requests.
package com.vk.api.sdk.auth;

public enum VKScope {
    PHOTOS,
    EMAIL,
    OFFLINE
}
