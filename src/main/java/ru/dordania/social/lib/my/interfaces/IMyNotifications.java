/*
 * Declares one asynchronous send that yields a Scala Future of String.
 */
package ru.dordania.social.lib.my.interfaces;

import scala.concurrent.Future;

public interface IMyNotifications {
    Future<String> send(Integer appId, String secretKey, String uids, String text);
}
