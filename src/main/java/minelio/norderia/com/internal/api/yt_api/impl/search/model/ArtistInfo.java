/*
 * Parses the artist block of a search result: the artist profile, genre, mix playlist, banner
 * image links, albums, top-tracks playlist, top tracks and related artists. Each nested object or
 * array is optional in the JSON, and its field stays null when it is absent. hasContent then
 * decides whether the parsed data is worth showing and rejects artists whose web page URL contains
 * "/show/". The no-argument constructor leaves every field null.
 */
package minelio.norderia.com.internal.api.yt_api.impl.search.model;

import minelio.norderia.com.internal.model.MediaList;
import minelio.norderia.com.internal.model.MediaWithOptionsWrapper;
import minelio.norderia.com.internal.model.Uploader;
import minelio.norderia.com.internal.AppUtils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistInfo {
    private Uploader artist;
    private String genre;
    private MediaList mix;
    private List<String> bannerImageLinks;
    private List<MediaList> albums;
    private MediaList topTracksPlaylist;
    private List<MediaWithOptionsWrapper> topTracks;
    private List<RelatedArtist> relatedArtists;

    public ArtistInfo() {
    }

    /**
     * Each list is created only when its JSON array exists. Callers must therefore tell null (key
     * missing) apart from empty (array present but holding no usable objects).
     */
    public ArtistInfo(JSONObject artistInfoJson) {
        JSONObject artistJson = artistInfoJson.optJSONObject("artist");
        artist = artistJson == null ? null : new Uploader(artistJson);

        genre = artistInfoJson.optString("artistGenre");

        JSONObject mixJson = artistInfoJson.optJSONObject("mix");
        mix = mixJson == null ? null : new MediaList(mixJson);

        // Unlike the object arrays below, no entry is skipped here: each index is added through
        // optString, so the list is as long as the JSON array.
        JSONArray mixBannerImagesLinksJson = artistInfoJson.optJSONArray("mixBannerImagesLinks");

        if (mixBannerImagesLinksJson != null) {
            bannerImageLinks = new ArrayList<>();
            for (int i = 0; i < mixBannerImagesLinksJson.length(); i++) {
                bannerImageLinks.add(mixBannerImagesLinksJson.optString(i));
            }
        }

        JSONArray albumsJson = artistInfoJson.optJSONArray("albums");

        if (albumsJson != null) {
            albums = new ArrayList<>();

            for (int i = 0; i < albumsJson.length(); i++) {
                JSONObject albumJson = albumsJson.optJSONObject(i);

                if (albumJson != null)
                    albums.add(new MediaList(albumJson));
            }
        }


        JSONObject topTracksPlaylistJson = artistInfoJson.optJSONObject("topTracksPlaylist");
        topTracksPlaylist = topTracksPlaylistJson == null ? null : new MediaList(topTracksPlaylistJson);

        JSONArray topTracksJson = artistInfoJson.optJSONArray("topTracks");

        if (topTracksJson != null) {
            topTracks = new ArrayList<>();

            for (int i = 0; i < topTracksJson.length(); i++) {
                JSONObject topTrackJson = topTracksJson.optJSONObject(i);

                if (topTrackJson != null)
                    topTracks.add(new MediaWithOptionsWrapper(topTrackJson));
            }
        }

        JSONArray relatedArtistsJson = artistInfoJson.optJSONArray("relatedArtists");

        if (relatedArtistsJson != null) {
            relatedArtists = new ArrayList<>();

            for (int i = 0; i < relatedArtistsJson.length(); i++) {
                JSONObject relatedArtistJson = relatedArtistsJson.optJSONObject(i);

                if (relatedArtistJson != null)
                    relatedArtists.add(new RelatedArtist(relatedArtistJson));
            }
        }

    }

    public Uploader getArtist() {
        return artist;
    }

    public MediaList getMix() {
        return mix;
    }

    public List<MediaList> getAlbums() {
        return albums;
    }

    public List<MediaWithOptionsWrapper> getTopTracks() {
        return topTracks;
    }

    public List<RelatedArtist> getRelatedArtists() {
        return relatedArtists;
    }

    public List<String> getBannerImageLinks() {
        return bannerImageLinks;
    }

    public MediaList getTopTracksPlaylist() {
        return topTracksPlaylist;
    }

    public String getGenre() {
        return genre;
    }

    public boolean hasContent(boolean checkForRelatedArtists) {

        // an artist whose page is a show link never counts as having content
        if (artist != null && !StringUtils.isBlankOrInvalid(new String[]{artist.getWebPageUrl()})
                && artist.getWebPageUrl().contains("/show/"))
            return false;

        // For relatedArtists only null is tested, so a present but empty list still counts when
        // checkForRelatedArtists is true, while albums and top tracks must be non-empty. For
        // example, empty albums with 3 top tracks gives true. With no mix, no albums and no
        // tracks, a non-null relatedArtists list gives false when the flag is false.
        return mix != null || (checkForRelatedArtists && relatedArtists != null)
                || (albums != null && albums.size() > 0) || (topTracks != null && topTracks.size() > 0);
    }
}
