/*
 * Carries eleven boxed Long counts, set once through the constructor and exposed by one getter
 * each. Because the fields are Long rather than long, a count that is not supplied can be kept as
 * null, and its getter returns null. toString lists every field under its own name in declaration
 * order.
 */
package ru.dordania.social.lib.vk.responses.objects;

import com.google.common.base.Objects;

public class CounterVK {

  private final Long albums;

  private final Long videos;

  private final Long audios;

  private final Long photos;

  private final Long notes;

  private final Long friends;

  private final Long groups;

  private final Long online_friends;

  private final Long mutual_friends;

  private final Long user_videos;

  private final Long followers;

  /**
   * All eleven parameters share the type Long, so the compiler cannot catch two swapped arguments;
   * the call order must follow the parameter list exactly.
   */
  public CounterVK(Long albums, Long videos, Long audios, Long photos, Long notes, Long friends,
                   Long groups, Long online_friends, Long mutual_friends, Long user_videos,
                   Long followers) {
    this.albums = albums;
    this.videos = videos;
    this.audios = audios;
    this.photos = photos;
    this.notes = notes;
    this.friends = friends;
    this.groups = groups;
    this.online_friends = online_friends;
    this.mutual_friends = mutual_friends;
    this.user_videos = user_videos;
    this.followers = followers;
  }

  public Long getAlbums() {
    return albums;
  }

  public Long getVideos() {
    return videos;
  }

  public Long getAudios() {
    return audios;
  }

  public Long getPhotos() {
    return photos;
  }

  public Long getNotes() {
    return notes;
  }

  public Long getFriends() {
    return friends;
  }

  public Long getGroups() {
    return groups;
  }

  /**
   * Getter names keep the underscore of the field they return.
   */
  public Long getOnline_friends() {
    return online_friends;
  }

  public Long getMutual_friends() {
    return mutual_friends;
  }

  public Long getUser_videos() {
    return user_videos;
  }

  public Long getFollowers() {
    return followers;
  }

  /**
   * Uses Guava's toStringHelper, which prints null fields as null.
   */
  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("albums", albums)
        .add("videos", videos)
        .add("audios", audios)
        .add("photos", photos)
        .add("notes", notes)
        .add("friends", friends)
        .add("groups", groups)
        .add("online_friends", online_friends)
        .add("mutual_friends", mutual_friends)
        .add("user_videos", user_videos)
        .add("followers", followers)
        .toString();
  }
}
