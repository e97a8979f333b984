/*
 * Builds typed, unsent HTTP requests for a JSON web service and returns them for the caller to
 * adjust and execute. A client is made through its Builder, which fixes the transport, JSON
 * factory, root URL, service path and optional initializers. Accessors such as audio(), me() or
 * order() return small collection objects. Each of their factory methods constructs one request
 * object for one endpoint, runs it through initialize, and returns it. A request object records an
 * HTTP method, a relative path template, an optional JSON body, the class the response is parsed
 * into, and any path or query values held in @Key fields.
 */
package com.music.api.jackend;

import com.music.api.model.AudioIdList;
import com.music.api.model.AudioReference;
import com.music.api.model.AudioSource;
import com.music.api.model.AudioTrack;
import com.music.api.model.AudioTrack2;
import com.music.api.model.AuthCredentials;
import com.music.api.model.AvatarInfo;
import com.music.api.model.ConsumeResult;
import com.music.api.model.ContentItem;
import com.music.api.model.ContentLinks;
import com.music.api.model.GeoPoint;
import com.music.api.model.JoinResponse;
import com.music.api.model.MediaFile;
import com.music.api.model.MediaType;
import com.music.api.model.Notification2;
import com.music.api.model.NotificationPage;
import com.music.api.model.OrderLimit;
import com.music.api.model.OrderLookup;
import com.music.api.model.OrderQuota;
import com.music.api.model.OrderReference;
import com.music.api.model.OrderReference2;
import com.music.api.model.PlaystoreProduct;
import com.music.api.model.PlaystorePurchase;
import com.music.api.model.ProfileSummary;
import com.music.api.model.PushNotice;
import com.music.api.model.QuotaInfo;
import com.music.api.model.Recording;
import com.music.api.model.ShareSettings;
import com.music.api.model.SignUpRequest;
import com.music.api.model.SourceInfo;
import com.music.api.model.SourceLink;
import com.music.api.model.UserLink;
import com.music.api.model.UserProfile;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.googleapis.GoogleUtils;
import com.google.api.client.googleapis.services.AbstractGoogleClientRequest;
import com.google.api.client.googleapis.services.GoogleClientRequestInitializer;
import com.google.api.client.googleapis.services.json.AbstractGoogleJsonClient;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.util.Key;
import com.google.api.client.util.Preconditions;

import java.io.IOException;

/**
 * Extends the library's JSON client, so transport handling, URL assembly and JSON parsing come
 * from AbstractGoogleJsonClient. This class adds the service defaults, the endpoint collections
 * and a Builder. The collection and request classes are non-static inner classes, so each one can
 * only be created through an existing client instance, which it reaches as JackendApi.this.
 */
public class JackendApi
    extends AbstractGoogleJsonClient {

    static {
        // Runs once, when the class is first initialized. It throws IllegalStateException unless
        // the library reports major version 1 and minor version 15 or higher; the message puts
        // GoogleUtils.VERSION in place of %s. For example, 1.14 fails and 1.20 passes, and any
        // major version other than 1 fails too. Because the exception comes from a static
        // initializer, the JVM wraps it in ExceptionInInitializerError, and later uses of the
        // class fail with NoClassDefFoundError.
        Preconditions.checkState(GoogleUtils.MAJOR_VERSION == 1 && GoogleUtils.MINOR_VERSION >= 15,
                "You are currently running with version %s of google-api-client. " +
                "You need at least version 1.15 of google-api-client to run version " +
                "1.22.0 of the jackend library.", GoogleUtils.VERSION);
    }

    /**
     * The default encoded root URL of the service.
     */
    public static final String DEFAULT_ROOT_URL = "https://api-server.example/_ah/api/";

    /**
     * The default encoded service path of the service.
     */
    public static final String DEFAULT_SERVICE_PATH = "jackend/v1/";

    /**
     * The default encoded base URL of the service.
     */
    public static final String DEFAULT_BASE_URL = DEFAULT_ROOT_URL + DEFAULT_SERVICE_PATH;

    /**
     * Constructor.
     *
     * <p>
     * Use {@link JackendApi.Builder} if you need to specify any of the optional
     * parameters.
     * </p>
     *
     * @param transport              HTTP transport
     * @param jsonFactory            JSON factory
     * @param httpRequestInitializer HTTP request initializer or {@code null} for none
     */
    public JackendApi(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer
            httpRequestInitializer) {
        // Delegates to a Builder built from the same three arguments. A client made this way
        // therefore gets the default root URL, the default service path and no client request
        // initializer; anything else has to be set on a Builder before build().
        this(new Builder(transport, jsonFactory, httpRequestInitializer));
    }

    /**
     * @param builder builder
     */
    JackendApi(Builder builder) {
        // Package-private, so outside this package every client comes from the public constructor
        // or from Builder.build(), and both end here. The superclass constructor reads the
        // transport, URLs and initializers from the builder.
        super(builder);
    }

    /**
     * Every request factory method below calls this right after constructing its request. The
     * superclass applies the GoogleClientRequestInitializer set on the builder, if one was set.
     * Because this runs after the constructor, that initializer already sees required fields such
     * as audioId filled in, and it can read or override them.
     */
    @Override
    protected void initialize(AbstractGoogleClientRequest<?>
                             httpClientRequest) throws IOException {
        // Forwarding to super keeps the library's own initialization; dropping this call would
        // stop the builder's client request initializer from reaching any request.
        super.initialize(httpClientRequest);
    }

    /**
     * An accessor for creating requests from the Audio collection.
     *
     * @return the resource collection
     */
    public Audio audio() {
        // Returns a new collection object on each call. Audio declares no fields, so two calls
        // give equivalent objects and holding on to one costs nothing.
        return new Audio();
    }

    /**
     * The "audio" collection of methods.
     */
    public class Audio {

        /**
         * Creates a POST request to {@code deleteAudio}.
         *
         * @param content the {@link AudioIdList}
         * @return the request
         */
        public AudioDelete delete(AudioIdList content) throws IOException {
            // All input travels in the AudioIdList body, because the deleteAudio path has no
            // placeholder. Unlike the other audio calls, no id appears in the URL.
            AudioDelete result = new AudioDelete(content);
            // Applies the client's request initializer to the new request. Skipping this step
            // would send a request without whatever settings that initializer applies.
            initialize(result);
            return result;
        }

        /**
         * Typed with Void as the response class, so executing it yields no parsed result object.
         * Callers learn the outcome from whether execute throws.
         */
        public class AudioDelete
                extends JackendApiRequest<Void> {

            /**
             * Relative to the client's base URL, which is the root URL followed by the service
             * path. The path has no {placeholder}, so nothing is substituted into it.
             */
            private static final String PATH = "deleteAudio";

            /**
             * @param content the {@link AudioIdList}
             */
            protected AudioDelete(AudioIdList content) {
                // Passes five things to the JackendApiRequest constructor: the enclosing client
                // through JackendApi.this, the HTTP method, the path template, the body and the
                // class used to parse the reply. Because this is a JSON client, the body is
                // serialized as JSON.
                super(JackendApi.this, "POST", PATH, content, Void.class);
            }

            @Override
            public AudioDelete setAlt(String alt) {
                // The cast narrows the inherited return type back to AudioDelete, so a call chain
                // can keep using this class's own methods. Every setter override in the request
                // classes below follows the same pattern.
                return (AudioDelete) super.setAlt(alt);
            }

            @Override
            public AudioDelete setFields(String fields) {
                return (AudioDelete) super.setFields(fields);
            }

            @Override
            public AudioDelete setKey(String key) {
                return (AudioDelete) super.setKey(key);
            }

            @Override
            public AudioDelete setOauthToken(String oauthToken) {
                return (AudioDelete) super.setOauthToken(oauthToken);
            }

            @Override
            public AudioDelete setPrettyPrint(Boolean prettyPrint) {
                return (AudioDelete) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public AudioDelete setQuotaUser(String quotaUser) {
                return (AudioDelete) super.setQuotaUser(quotaUser);
            }

            @Override
            public AudioDelete setUploadType(String uploadType) {
                return (AudioDelete) super.setUploadType(uploadType);
            }

            @Override
            public AudioDelete set(String parameterName, Object value) {
                // Stores an arbitrary named parameter on the request. A name that matches a
                // {placeholder} in PATH fills that part of the path; any other non-null value is
                // sent as a query parameter.
                return (AudioDelete) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code audio/{audio_id}/edit}.
         *
         * @param audioId audio_id
         * @param content the {@link ShareSettings}
         * @return the request
         */
        public AudioEdit edit(String audioId, ShareSettings content) throws IOException {
            // Builds a POST with ShareSettings as the body. For audioId "a1" the template
            // audio/{audio_id}/edit expands to audio/a1/edit under the base URL, and the reply is
            // parsed into AudioTrack.
            AudioEdit result = new AudioEdit(audioId, content);
            initialize(result);
            return result;
        }

        /**
         * One of three audio requests whose path carries the id, together with AudioUpdate.
         * AudioGet instead sends its id as a query parameter, because its path has no placeholder.
         */
        public class AudioEdit
                extends JackendApiRequest<AudioTrack> {

            private static final String PATH = "audio/{audio_id}/edit";

            /**
             * @param audioId audio_id
             * @param content the {@link ShareSettings}
             */
            protected AudioEdit(String audioId, ShareSettings content) {
                // Sends the ShareSettings body by POST and parses the reply into AudioTrack.
                super(JackendApi.this, "POST", PATH, content, AudioTrack.class);
                // Rejects a null id at construction with a NullPointerException carrying this
                // message. setAudioId below performs no such check, so a null set later through it
                // is not caught here.
                this.audioId = Preconditions.checkNotNull(audioId, "Required parameter audioId must be specified.");
            }

            @Override
            public AudioEdit setAlt(String alt) {
                return (AudioEdit) super.setAlt(alt);
            }

            @Override
            public AudioEdit setFields(String fields) {
                return (AudioEdit) super.setFields(fields);
            }

            @Override
            public AudioEdit setKey(String key) {
                return (AudioEdit) super.setKey(key);
            }

            @Override
            public AudioEdit setOauthToken(String oauthToken) {
                return (AudioEdit) super.setOauthToken(oauthToken);
            }

            @Override
            public AudioEdit setPrettyPrint(Boolean prettyPrint) {
                return (AudioEdit) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public AudioEdit setQuotaUser(String quotaUser) {
                return (AudioEdit) super.setQuotaUser(quotaUser);
            }

            @Override
            public AudioEdit setUploadType(String uploadType) {
                return (AudioEdit) super.setUploadType(uploadType);
            }

            @Override
            public AudioEdit set(String parameterName, Object value) {
                return (AudioEdit) super.set(parameterName, value);
            }

            /**
             * audio_id
             */
            @Key("audio_id")
            private String audioId;

            /**
             * audio_id
             */
            public String getAudioId() {
                // Returns the value that will expand {audio_id}, or whatever setAudioId last
                // stored.
                return audioId;
            }

            /**
             * Replaces the id used to expand the path and returns this for chaining. It accepts
             * null without complaint.
             */
            public AudioEdit setAudioId(String audioId) {
                this.audioId = audioId;
                return this;
            }

        }

        /**
         * Creates a GET request to {@code audio}.
         *
         * @param audioId audio_id
         * @return the request
         */
        public AudioGet get(String audioId) throws IOException {
            // Builds a GET with no body. PATH "audio" has no placeholder, so the audio_id field is
            // sent as a query parameter; for example, audioId "a1" gives audio?audio_id=a1.
            AudioGet result = new AudioGet(audioId);
            initialize(result);
            return result;
        }

        /**
         * Parses the reply into AudioTrack, the same type that insert, edit and update return, so
         * results from all four can be handled alike.
         */
        public class AudioGet
                extends JackendApiRequest<AudioTrack> {

            /**
             * Same path as the insert request; the two are told apart only by the HTTP method, GET
             * here and POST there.
             */
            private static final String PATH = "audio";

            /**
             * @param audioId audio_id
             */
            protected AudioGet(String audioId) {
                // A GET carries no body, hence null content; the reply JSON is parsed into
                // AudioTrack.
                super(JackendApi.this, "GET", PATH, null, AudioTrack.class);
                // Like the edit request, it refuses a null id up front with a NullPointerException
                // rather than sending a request without audio_id.
                this.audioId = Preconditions.checkNotNull(audioId, "Required parameter audioId must be specified.");
            }

            /**
             * Widens the superclass's protected method to public. Callers can then send this
             * request with HEAD and inspect the raw HttpResponse, such as its status or headers,
             * without parsing a body. Only the GET request classes in this client expose it.
             */
            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            /**
             * Also made public: it returns the HEAD form of this request unsent, so headers or
             * timeouts can be changed before calling execute on it.
             */
            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public AudioGet setAlt(String alt) {
                return (AudioGet) super.setAlt(alt);
            }

            @Override
            public AudioGet setFields(String fields) {
                return (AudioGet) super.setFields(fields);
            }

            @Override
            public AudioGet setKey(String key) {
                return (AudioGet) super.setKey(key);
            }

            @Override
            public AudioGet setOauthToken(String oauthToken) {
                return (AudioGet) super.setOauthToken(oauthToken);
            }

            @Override
            public AudioGet setPrettyPrint(Boolean prettyPrint) {
                return (AudioGet) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public AudioGet setQuotaUser(String quotaUser) {
                return (AudioGet) super.setQuotaUser(quotaUser);
            }

            @Override
            public AudioGet setUploadType(String uploadType) {
                return (AudioGet) super.setUploadType(uploadType);
            }

            @Override
            public AudioGet set(String parameterName, Object value) {
                // A parameter named audio_id set here lands on the same @Key field as setAudioId
                // and so becomes the audio_id query parameter.
                return (AudioGet) super.set(parameterName, value);
            }

            /**
             * audio_id
             */
            @Key("audio_id")
            private String audioId;

            /**
             * audio_id
             */
            public String getAudioId() {
                return audioId;
            }

            /**
             * Changes the audio_id query value. It is not null-checked, and while the value is
             * null the parameter is left out of the URL.
             */
            public AudioGet setAudioId(String audioId) {
                this.audioId = audioId;
                return this;
            }

        }

        /**
         * Creates a POST request to {@code audio}.
         *
         * @param content the {@link Recording}
         * @return the request
         */
        public AudioInsert insert(Recording content) throws IOException {
            // POST to audio with a Recording body. The reply is parsed into AudioTrack, and
            // nothing is placed in the URL.
            AudioInsert result = new AudioInsert(content);
            initialize(result);
            return result;
        }

        /**
         * Shares PATH with AudioGet; because the method is POST, the library sends the Recording
         * as the JSON body.
         */
        public class AudioInsert
                extends JackendApiRequest<AudioTrack> {

            private static final String PATH = "audio";

            /**
             * @param content the {@link Recording}
             */
            protected AudioInsert(Recording content) {
                // Has no id field; everything the server receives is in the Recording body.
                super(JackendApi.this, "POST", PATH, content, AudioTrack.class);
            }

            @Override
            public AudioInsert setAlt(String alt) {
                return (AudioInsert) super.setAlt(alt);
            }

            @Override
            public AudioInsert setFields(String fields) {
                return (AudioInsert) super.setFields(fields);
            }

            @Override
            public AudioInsert setKey(String key) {
                return (AudioInsert) super.setKey(key);
            }

            @Override
            public AudioInsert setOauthToken(String oauthToken) {
                return (AudioInsert) super.setOauthToken(oauthToken);
            }

            @Override
            public AudioInsert setPrettyPrint(Boolean prettyPrint) {
                return (AudioInsert) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public AudioInsert setQuotaUser(String quotaUser) {
                return (AudioInsert) super.setQuotaUser(quotaUser);
            }

            @Override
            public AudioInsert setUploadType(String uploadType) {
                return (AudioInsert) super.setUploadType(uploadType);
            }

            @Override
            public AudioInsert set(String parameterName, Object value) {
                return (AudioInsert) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code audio/prepare}.
         *
         * @param content the {@link MediaType}
         * @return the request
         */
        public AudioPrepare prepare(MediaType content) throws IOException {
            // POST to audio/prepare with a MediaType body. The reply is parsed into MediaFile,
            // unlike every other audio call here, which returns AudioTrack or nothing.
            AudioPrepare result = new AudioPrepare(content);
            initialize(result);
            return result;
        }

        /**
         * The only audio request typed with MediaFile.
         */
        public class AudioPrepare
                extends JackendApiRequest<MediaFile> {

            private static final String PATH = "audio/prepare";

            /**
             * @param content the {@link MediaType}
             */
            protected AudioPrepare(MediaType content) {
                // The body is required by signature but not null-checked; only path and query ids
                // get Preconditions checks in this client.
                super(JackendApi.this, "POST", PATH, content, MediaFile.class);
            }

            @Override
            public AudioPrepare setAlt(String alt) {
                return (AudioPrepare) super.setAlt(alt);
            }

            @Override
            public AudioPrepare setFields(String fields) {
                return (AudioPrepare) super.setFields(fields);
            }

            @Override
            public AudioPrepare setKey(String key) {
                return (AudioPrepare) super.setKey(key);
            }

            @Override
            public AudioPrepare setOauthToken(String oauthToken) {
                return (AudioPrepare) super.setOauthToken(oauthToken);
            }

            @Override
            public AudioPrepare setPrettyPrint(Boolean prettyPrint) {
                return (AudioPrepare) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public AudioPrepare setQuotaUser(String quotaUser) {
                return (AudioPrepare) super.setQuotaUser(quotaUser);
            }

            @Override
            public AudioPrepare setUploadType(String uploadType) {
                return (AudioPrepare) super.setUploadType(uploadType);
            }

            @Override
            public AudioPrepare set(String parameterName, Object value) {
                return (AudioPrepare) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code audio/{audio_id}}.
         *
         * @param audioId audio_id
         * @param content the {@link GeoPoint}
         * @return the request
         */
        public AudioUpdate update(String audioId, GeoPoint content) throws IOException {
            // A POST whose body is a GeoPoint and whose path carries the id.
            AudioUpdate result = new AudioUpdate(audioId, content);
            // The constructor has already stored the id, so the initializer runs on a complete
            // request.
            initialize(result);
            return result;
        }

        /**
         * Parses the reply into AudioTrack, as edit does, though the body here is a GeoPoint
         * rather than ShareSettings.
         */
        public class AudioUpdate
                extends JackendApiRequest<AudioTrack> {

            /**
             * Uses the same audio_id placeholder as the edit path but has no trailing segment, so
             * audioId "a1" expands to audio/a1.
             */
            private static final String PATH = "audio/{audio_id}";

            /**
             * @param audioId audio_id
             * @param content the {@link GeoPoint}
             */
            protected AudioUpdate(String audioId, GeoPoint content) {
                // POST rather than PUT or PATCH; the body is serialized from the GeoPoint.
                super(JackendApi.this, "POST", PATH, content, AudioTrack.class);
                // Same up-front null check as the other id-carrying audio requests.
                this.audioId = Preconditions.checkNotNull(audioId, "Required parameter audioId must be specified.");
            }

            @Override
            public AudioUpdate setAlt(String alt) {
                return (AudioUpdate) super.setAlt(alt);
            }

            @Override
            public AudioUpdate setFields(String fields) {
                return (AudioUpdate) super.setFields(fields);
            }

            @Override
            public AudioUpdate setKey(String key) {
                return (AudioUpdate) super.setKey(key);
            }

            @Override
            public AudioUpdate setOauthToken(String oauthToken) {
                return (AudioUpdate) super.setOauthToken(oauthToken);
            }

            @Override
            public AudioUpdate setPrettyPrint(Boolean prettyPrint) {
                return (AudioUpdate) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public AudioUpdate setQuotaUser(String quotaUser) {
                return (AudioUpdate) super.setQuotaUser(quotaUser);
            }

            @Override
            public AudioUpdate setUploadType(String uploadType) {
                return (AudioUpdate) super.setUploadType(uploadType);
            }

            @Override
            public AudioUpdate set(String parameterName, Object value) {
                return (AudioUpdate) super.set(parameterName, value);
            }

            /**
             * audio_id
             */
            @Key("audio_id")
            private String audioId;

            /**
             * audio_id
             */
            public String getAudioId() {
                return audioId;
            }

            /**
             * Replaces the value substituted into {audio_id}. Setting a different id after
             * construction redirects the request to another path.
             */
            public AudioUpdate setAudioId(String audioId) {
                this.audioId = audioId;
                return this;
            }

        }

    }

    /**
     * An accessor for creating requests from the Bot collection.
     *
     * @return the resource collection
     */
    public Bot bot() {
        // Returns a new, field-less Bot collection on each call.
        return new Bot();
    }

    /**
     * The "bot" collection of methods.
     */
    public class Bot {

        /**
         * Creates a POST request to {@code bot/importAudio}.
         *
         * @param content the {@link AudioSource}
         * @return the request
         */
        public BotImportAudio importAudio(AudioSource content) throws IOException {
            // POST to bot/importAudio. The AudioSource body goes out as JSON and the reply is
            // parsed into PushNotice.
            BotImportAudio result = new BotImportAudio(content);
            initialize(result);
            return result;
        }

        /**
         * The only request in this client typed with PushNotice.
         */
        public class BotImportAudio
                extends JackendApiRequest<PushNotice> {

            private static final String PATH = "bot/importAudio";

            /**
             * @param content the {@link AudioSource}
             */
            protected BotImportAudio(AudioSource content) {
                // No path or query fields, so the request's target is fixed by PATH alone.
                super(JackendApi.this, "POST", PATH, content, PushNotice.class);
            }

            @Override
            public BotImportAudio setAlt(String alt) {
                return (BotImportAudio) super.setAlt(alt);
            }

            @Override
            public BotImportAudio setFields(String fields) {
                return (BotImportAudio) super.setFields(fields);
            }

            @Override
            public BotImportAudio setKey(String key) {
                return (BotImportAudio) super.setKey(key);
            }

            @Override
            public BotImportAudio setOauthToken(String oauthToken) {
                return (BotImportAudio) super.setOauthToken(oauthToken);
            }

            @Override
            public BotImportAudio setPrettyPrint(Boolean prettyPrint) {
                return (BotImportAudio) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public BotImportAudio setQuotaUser(String quotaUser) {
                return (BotImportAudio) super.setQuotaUser(quotaUser);
            }

            @Override
            public BotImportAudio setUploadType(String uploadType) {
                return (BotImportAudio) super.setUploadType(uploadType);
            }

            @Override
            public BotImportAudio set(String parameterName, Object value) {
                return (BotImportAudio) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code bot/importMedia}.
         *
         * @param content the {@link ContentLinks}
         * @return the request
         */
        public BotImportMedia importMedia(ContentLinks content) throws IOException {
            // POST to bot/importMedia with a ContentLinks body. The reply is parsed into
            // AudioTrack2, a type distinct from the AudioTrack that the audio collection returns.
            BotImportMedia result = new BotImportMedia(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with AudioTrack2, so its result cannot be used where an AudioTrack is expected
         * without conversion.
         */
        public class BotImportMedia
                extends JackendApiRequest<AudioTrack2> {

            private static final String PATH = "bot/importMedia";

            /**
             * @param content the {@link ContentLinks}
             */
            protected BotImportMedia(ContentLinks content) {
                // No required parameters; the ContentLinks body carries all input.
                super(JackendApi.this, "POST", PATH, content, AudioTrack2.class);
            }

            @Override
            public BotImportMedia setAlt(String alt) {
                return (BotImportMedia) super.setAlt(alt);
            }

            @Override
            public BotImportMedia setFields(String fields) {
                return (BotImportMedia) super.setFields(fields);
            }

            @Override
            public BotImportMedia setKey(String key) {
                return (BotImportMedia) super.setKey(key);
            }

            @Override
            public BotImportMedia setOauthToken(String oauthToken) {
                return (BotImportMedia) super.setOauthToken(oauthToken);
            }

            @Override
            public BotImportMedia setPrettyPrint(Boolean prettyPrint) {
                return (BotImportMedia) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public BotImportMedia setQuotaUser(String quotaUser) {
                return (BotImportMedia) super.setQuotaUser(quotaUser);
            }

            @Override
            public BotImportMedia setUploadType(String uploadType) {
                return (BotImportMedia) super.setUploadType(uploadType);
            }

            @Override
            public BotImportMedia set(String parameterName, Object value) {
                return (BotImportMedia) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code bot/setAsUser}.
         *
         * @param content the {@link SourceInfo}
         * @return the request
         */
        public BotSetAsUser setAsUser(SourceInfo content) throws IOException {
            // POST to bot/setAsUser. Body and reply share the type SourceInfo, so the same model
            // class describes both what is sent and what comes back.
            BotSetAsUser result = new BotSetAsUser(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with SourceInfo for its reply, matching its body type.
         */
        public class BotSetAsUser
                extends JackendApiRequest<SourceInfo> {

            private static final String PATH = "bot/setAsUser";

            /**
             * @param content the {@link SourceInfo}
             */
            protected BotSetAsUser(SourceInfo content) {
                // The same class object, SourceInfo, is passed for the reply type as for the
                // body's declared type.
                super(JackendApi.this, "POST", PATH, content, SourceInfo.class);
            }

            @Override
            public BotSetAsUser setAlt(String alt) {
                return (BotSetAsUser) super.setAlt(alt);
            }

            @Override
            public BotSetAsUser setFields(String fields) {
                return (BotSetAsUser) super.setFields(fields);
            }

            @Override
            public BotSetAsUser setKey(String key) {
                return (BotSetAsUser) super.setKey(key);
            }

            @Override
            public BotSetAsUser setOauthToken(String oauthToken) {
                return (BotSetAsUser) super.setOauthToken(oauthToken);
            }

            @Override
            public BotSetAsUser setPrettyPrint(Boolean prettyPrint) {
                return (BotSetAsUser) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public BotSetAsUser setQuotaUser(String quotaUser) {
                return (BotSetAsUser) super.setQuotaUser(quotaUser);
            }

            @Override
            public BotSetAsUser setUploadType(String uploadType) {
                return (BotSetAsUser) super.setUploadType(uploadType);
            }

            @Override
            public BotSetAsUser set(String parameterName, Object value) {
                return (BotSetAsUser) super.set(parameterName, value);
            }

        }

    }

    /**
     * An accessor for creating requests from the MediaSource collection.
     *
     * @return the resource collection
     */
    public MediaSource mediaSource() {
        // Returns a new MediaSource collection; it holds no state.
        return new MediaSource();
    }

    /**
     * The "mediaSource" collection of methods.
     */
    public class MediaSource {

        /**
         * Creates a POST request to {@code mediasource/collect}.
         *
         * @param content the {@link SourceLink}
         * @return the request
         */
        public MediaSourceCollect collect(SourceLink content) throws IOException {
            // POST with a SourceLink body, parsed into ContentItem. The path is written in lower
            // case as mediasource while the accessor is mediaSource; the path string, not the Java
            // name, decides the URL.
            MediaSourceCollect result = new MediaSourceCollect(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with ContentItem; no other request here returns that type.
         */
        public class MediaSourceCollect
                extends JackendApiRequest<ContentItem> {

            private static final String PATH = "mediasource/collect";

            /**
             * @param content the {@link SourceLink}
             */
            protected MediaSourceCollect(SourceLink content) {
                // No id or query field; all input comes from the SourceLink body.
                super(JackendApi.this, "POST", PATH, content, ContentItem.class);
            }

            @Override
            public MediaSourceCollect setAlt(String alt) {
                return (MediaSourceCollect) super.setAlt(alt);
            }

            @Override
            public MediaSourceCollect setFields(String fields) {
                return (MediaSourceCollect) super.setFields(fields);
            }

            @Override
            public MediaSourceCollect setKey(String key) {
                return (MediaSourceCollect) super.setKey(key);
            }

            @Override
            public MediaSourceCollect setOauthToken(String oauthToken) {
                return (MediaSourceCollect) super.setOauthToken(oauthToken);
            }

            @Override
            public MediaSourceCollect setPrettyPrint(Boolean prettyPrint) {
                return (MediaSourceCollect) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MediaSourceCollect setQuotaUser(String quotaUser) {
                return (MediaSourceCollect) super.setQuotaUser(quotaUser);
            }

            @Override
            public MediaSourceCollect setUploadType(String uploadType) {
                return (MediaSourceCollect) super.setUploadType(uploadType);
            }

            @Override
            public MediaSourceCollect set(String parameterName, Object value) {
                return (MediaSourceCollect) super.set(parameterName, value);
            }

        }

    }

    /**
     * An accessor for creating requests from the Me collection.
     *
     * @return the resource collection
     */
    public Me me() {
        // Returns a new Me collection, which holds no state.
        return new Me();
    }

    /**
     * The "me" collection of methods.
     */
    public class Me {

        /**
         * Creates a POST request to {@code me/delete}.
         *
         * @return the request
         */
        public MeDelete delete() throws IOException {
            // POST with no body, no id and no query parameter of its own. Its Void type means
            // execute returns no parsed result.
            MeDelete result = new MeDelete();
            initialize(result);
            return result;
        }

        /**
         * One of two requests here that send a POST without content; the other is none of the
         * order calls, all of which have bodies.
         */
        public class MeDelete
                extends JackendApiRequest<Void> {

            private static final String PATH = "me/delete";

            protected MeDelete() {
                // For a POST with null content, the library substitutes empty content, so a
                // zero-length body is sent rather than none at all.
                super(JackendApi.this, "POST", PATH, null, Void.class);
            }

            @Override
            public MeDelete setAlt(String alt) {
                return (MeDelete) super.setAlt(alt);
            }

            @Override
            public MeDelete setFields(String fields) {
                return (MeDelete) super.setFields(fields);
            }

            @Override
            public MeDelete setKey(String key) {
                return (MeDelete) super.setKey(key);
            }

            @Override
            public MeDelete setOauthToken(String oauthToken) {
                return (MeDelete) super.setOauthToken(oauthToken);
            }

            @Override
            public MeDelete setPrettyPrint(Boolean prettyPrint) {
                return (MeDelete) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MeDelete setQuotaUser(String quotaUser) {
                return (MeDelete) super.setQuotaUser(quotaUser);
            }

            @Override
            public MeDelete setUploadType(String uploadType) {
                return (MeDelete) super.setUploadType(uploadType);
            }

            @Override
            public MeDelete set(String parameterName, Object value) {
                return (MeDelete) super.set(parameterName, value);
            }

        }

        /**
         * Creates a GET request to {@code me}.
         *
         * @return the request
         */
        public MeGet get() throws IOException {
            // GET to me with no parameters, parsed into UserProfile. The same path with POST is
            // the update request below.
            MeGet result = new MeGet();
            initialize(result);
            return result;
        }

        /**
         * Shares PATH with MeUpdate; only the method separates reading from writing the profile.
         */
        public class MeGet
                extends JackendApiRequest<UserProfile> {

            private static final String PATH = "me";

            protected MeGet() {
                // No body and no required fields, so the request is complete as soon as it is
                // built.
                super(JackendApi.this, "GET", PATH, null, UserProfile.class);
            }

            /**
             * Lets a caller issue the profile lookup as HEAD to check status or headers without
             * downloading and parsing the profile.
             */
            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public MeGet setAlt(String alt) {
                return (MeGet) super.setAlt(alt);
            }

            @Override
            public MeGet setFields(String fields) {
                return (MeGet) super.setFields(fields);
            }

            @Override
            public MeGet setKey(String key) {
                return (MeGet) super.setKey(key);
            }

            @Override
            public MeGet setOauthToken(String oauthToken) {
                return (MeGet) super.setOauthToken(oauthToken);
            }

            @Override
            public MeGet setPrettyPrint(Boolean prettyPrint) {
                return (MeGet) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MeGet setQuotaUser(String quotaUser) {
                return (MeGet) super.setQuotaUser(quotaUser);
            }

            @Override
            public MeGet setUploadType(String uploadType) {
                return (MeGet) super.setUploadType(uploadType);
            }

            @Override
            public MeGet set(String parameterName, Object value) {
                return (MeGet) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code me/join}.
         *
         * @param content the {@link SignUpRequest}
         * @return the request
         */
        public MeJoin join(SignUpRequest content) throws IOException {
            // POST to me/join with a SignUpRequest body; the reply is parsed into JoinResponse.
            MeJoin result = new MeJoin(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with JoinResponse, a different type from the UserProfile returned by get and
         * update.
         */
        public class MeJoin
                extends JackendApiRequest<JoinResponse> {

            private static final String PATH = "me/join";

            /**
             * @param content the {@link SignUpRequest}
             */
            protected MeJoin(SignUpRequest content) {
                // Sends the SignUpRequest as the JSON body; no path or query values are involved.
                super(JackendApi.this, "POST", PATH, content, JoinResponse.class);
            }

            @Override
            public MeJoin setAlt(String alt) {
                return (MeJoin) super.setAlt(alt);
            }

            @Override
            public MeJoin setFields(String fields) {
                return (MeJoin) super.setFields(fields);
            }

            @Override
            public MeJoin setKey(String key) {
                return (MeJoin) super.setKey(key);
            }

            @Override
            public MeJoin setOauthToken(String oauthToken) {
                return (MeJoin) super.setOauthToken(oauthToken);
            }

            @Override
            public MeJoin setPrettyPrint(Boolean prettyPrint) {
                return (MeJoin) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MeJoin setQuotaUser(String quotaUser) {
                return (MeJoin) super.setQuotaUser(quotaUser);
            }

            @Override
            public MeJoin setUploadType(String uploadType) {
                return (MeJoin) super.setUploadType(uploadType);
            }

            @Override
            public MeJoin set(String parameterName, Object value) {
                return (MeJoin) super.set(parameterName, value);
            }

        }

        /**
         * Creates a GET request to {@code auth/photo_url}.
         *
         * @param photoType photo_type
         * @return the request
         */
        public MePhotoUrl photoUrl(String photoType) throws IOException {
            // Sits in the me collection but targets auth/photo_url. PATH has no placeholder, so
            // photoType becomes the photo_type query parameter; for example, "x" gives
            // auth/photo_url?photo_type=x.
            MePhotoUrl result = new MePhotoUrl(photoType);
            initialize(result);
            return result;
        }

        /**
         * Typed with AvatarInfo; the reply is parsed from JSON, not returned as raw image bytes.
         */
        public class MePhotoUrl
                extends JackendApiRequest<AvatarInfo> {

            private static final String PATH = "auth/photo_url";

            /**
             * @param photoType photo_type
             */
            protected MePhotoUrl(String photoType) {
                // GET with no body; the only input is the photo_type query value.
                super(JackendApi.this, "GET", PATH, null, AvatarInfo.class);
                // Refuses a null photoType at construction, so photo_type is present unless
                // setPhotoType later clears it.
                this.photoType = Preconditions.checkNotNull(photoType, "Required parameter photoType must be specified.");
            }

            /**
             * HEAD form of the photo lookup, returning the raw response without parsing an
             * AvatarInfo.
             */
            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public MePhotoUrl setAlt(String alt) {
                return (MePhotoUrl) super.setAlt(alt);
            }

            @Override
            public MePhotoUrl setFields(String fields) {
                return (MePhotoUrl) super.setFields(fields);
            }

            @Override
            public MePhotoUrl setKey(String key) {
                return (MePhotoUrl) super.setKey(key);
            }

            @Override
            public MePhotoUrl setOauthToken(String oauthToken) {
                return (MePhotoUrl) super.setOauthToken(oauthToken);
            }

            @Override
            public MePhotoUrl setPrettyPrint(Boolean prettyPrint) {
                return (MePhotoUrl) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MePhotoUrl setQuotaUser(String quotaUser) {
                return (MePhotoUrl) super.setQuotaUser(quotaUser);
            }

            @Override
            public MePhotoUrl setUploadType(String uploadType) {
                return (MePhotoUrl) super.setUploadType(uploadType);
            }

            @Override
            public MePhotoUrl set(String parameterName, Object value) {
                return (MePhotoUrl) super.set(parameterName, value);
            }

            /**
             * photo_type
             */
            @Key("photo_type")
            private String photoType;

            /**
             * photo_type
             */
            public String getPhotoType() {
                return photoType;
            }

            /**
             * Replaces the photo_type query value; no null check is done, and a null value drops
             * the parameter from the URL.
             */
            public MePhotoUrl setPhotoType(String photoType) {
                this.photoType = photoType;
                return this;
            }

        }

        /**
         * Creates a GET request to {@code me/quota}.
         *
         * @return the request
         */
        public MeQuota quota() throws IOException {
            // GET to me/quota with no parameters; the reply is parsed into QuotaInfo.
            MeQuota result = new MeQuota();
            initialize(result);
            return result;
        }

        /**
         * Typed with QuotaInfo; the order consume call returns a separate OrderQuota type.
         */
        public class MeQuota
                extends JackendApiRequest<QuotaInfo> {

            private static final String PATH = "me/quota";

            protected MeQuota() {
                // Complete at construction: no body, no required fields.
                super(JackendApi.this, "GET", PATH, null, QuotaInfo.class);
            }

            /**
             * HEAD form of the quota lookup, returning the raw response without parsing a
             * QuotaInfo.
             */
            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public MeQuota setAlt(String alt) {
                return (MeQuota) super.setAlt(alt);
            }

            @Override
            public MeQuota setFields(String fields) {
                return (MeQuota) super.setFields(fields);
            }

            @Override
            public MeQuota setKey(String key) {
                return (MeQuota) super.setKey(key);
            }

            @Override
            public MeQuota setOauthToken(String oauthToken) {
                return (MeQuota) super.setOauthToken(oauthToken);
            }

            @Override
            public MeQuota setPrettyPrint(Boolean prettyPrint) {
                return (MeQuota) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MeQuota setQuotaUser(String quotaUser) {
                return (MeQuota) super.setQuotaUser(quotaUser);
            }

            @Override
            public MeQuota setUploadType(String uploadType) {
                return (MeQuota) super.setUploadType(uploadType);
            }

            @Override
            public MeQuota set(String parameterName, Object value) {
                return (MeQuota) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code me/signin}.
         *
         * @param content the {@link AuthCredentials}
         * @return the request
         */
        public MeSignin signin(AuthCredentials content) throws IOException {
            // POST to me/signin with an AuthCredentials body; the reply is parsed into UserLink.
            MeSignin result = new MeSignin(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with UserLink, unlike join, which returns JoinResponse.
         */
        public class MeSignin
                extends JackendApiRequest<UserLink> {

            private static final String PATH = "me/signin";

            /**
             * @param content the {@link AuthCredentials}
             */
            protected MeSignin(AuthCredentials content) {
                // The AuthCredentials object is serialized into the JSON body of the POST, not
                // into the URL.
                super(JackendApi.this, "POST", PATH, content, UserLink.class);
            }

            @Override
            public MeSignin setAlt(String alt) {
                return (MeSignin) super.setAlt(alt);
            }

            @Override
            public MeSignin setFields(String fields) {
                return (MeSignin) super.setFields(fields);
            }

            @Override
            public MeSignin setKey(String key) {
                return (MeSignin) super.setKey(key);
            }

            @Override
            public MeSignin setOauthToken(String oauthToken) {
                return (MeSignin) super.setOauthToken(oauthToken);
            }

            @Override
            public MeSignin setPrettyPrint(Boolean prettyPrint) {
                return (MeSignin) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MeSignin setQuotaUser(String quotaUser) {
                return (MeSignin) super.setQuotaUser(quotaUser);
            }

            @Override
            public MeSignin setUploadType(String uploadType) {
                return (MeSignin) super.setUploadType(uploadType);
            }

            @Override
            public MeSignin set(String parameterName, Object value) {
                return (MeSignin) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code me}.
         *
         * @param content the {@link ProfileSummary}
         * @return the request
         */
        public MeUpdate update(ProfileSummary content) throws IOException {
            // POST to me with a ProfileSummary body. The reply is a UserProfile, the same type get
            // returns, so both results can be handled alike.
            MeUpdate result = new MeUpdate(content);
            initialize(result);
            return result;
        }

        /**
         * Shares the me path with MeGet and MeDelete's sibling paths; POST here selects the
         * update.
         */
        public class MeUpdate
                extends JackendApiRequest<UserProfile> {

            private static final String PATH = "me";

            /**
             * @param content the {@link ProfileSummary}
             */
            protected MeUpdate(ProfileSummary content) {
                // The body is a ProfileSummary while the reply is a full UserProfile.
                super(JackendApi.this, "POST", PATH, content, UserProfile.class);
            }

            @Override
            public MeUpdate setAlt(String alt) {
                return (MeUpdate) super.setAlt(alt);
            }

            @Override
            public MeUpdate setFields(String fields) {
                return (MeUpdate) super.setFields(fields);
            }

            @Override
            public MeUpdate setKey(String key) {
                return (MeUpdate) super.setKey(key);
            }

            @Override
            public MeUpdate setOauthToken(String oauthToken) {
                return (MeUpdate) super.setOauthToken(oauthToken);
            }

            @Override
            public MeUpdate setPrettyPrint(Boolean prettyPrint) {
                return (MeUpdate) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public MeUpdate setQuotaUser(String quotaUser) {
                return (MeUpdate) super.setQuotaUser(quotaUser);
            }

            @Override
            public MeUpdate setUploadType(String uploadType) {
                return (MeUpdate) super.setUploadType(uploadType);
            }

            @Override
            public MeUpdate set(String parameterName, Object value) {
                return (MeUpdate) super.set(parameterName, value);
            }

        }

    }

    /**
     * An accessor for creating requests from the Notifications collection.
     *
     * @return the resource collection
     */
    public Notifications notifications() {
        // Returns a new Notifications collection on each call; it holds no state.
        return new Notifications();
    }

    /**
     * The "notifications" collection of methods.
     */
    public class Notifications {

        /**
         * Creates a POST request to {@code notification}.
         *
         * @param content the {@link AudioReference}
         * @return the request
         */
        public NotificationInsert insert(AudioReference content) throws IOException {
            // POST to notification with an AudioReference body; the reply is parsed into
            // Notification2.
            NotificationInsert result = new NotificationInsert(content);
            initialize(result);
            return result;
        }

        /**
         * Shares PATH with NotificationList; POST here and GET there decide which endpoint runs.
         */
        public class NotificationInsert
                extends JackendApiRequest<Notification2> {

            private static final String PATH = "notification";

            /**
             * @param content the {@link AudioReference}
             */
            protected NotificationInsert(AudioReference content) {
                // No id or query field; the AudioReference body carries all input.
                super(JackendApi.this, "POST", PATH, content, Notification2.class);
            }

            @Override
            public NotificationInsert setAlt(String alt) {
                return (NotificationInsert) super.setAlt(alt);
            }

            @Override
            public NotificationInsert setFields(String fields) {
                return (NotificationInsert) super.setFields(fields);
            }

            @Override
            public NotificationInsert setKey(String key) {
                return (NotificationInsert) super.setKey(key);
            }

            @Override
            public NotificationInsert setOauthToken(String oauthToken) {
                return (NotificationInsert) super.setOauthToken(oauthToken);
            }

            @Override
            public NotificationInsert setPrettyPrint(Boolean prettyPrint) {
                return (NotificationInsert) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public NotificationInsert setQuotaUser(String quotaUser) {
                return (NotificationInsert) super.setQuotaUser(quotaUser);
            }

            @Override
            public NotificationInsert setUploadType(String uploadType) {
                return (NotificationInsert) super.setUploadType(uploadType);
            }

            @Override
            public NotificationInsert set(String parameterName, Object value) {
                return (NotificationInsert) super.set(parameterName, value);
            }

        }

        /**
         * Creates a GET request to {@code notification}.
         *
         * @param sinceId since_id
         * @return the request
         */
        public NotificationList list(Long sinceId) throws IOException {
            // since_id is required and becomes a query parameter, because PATH has no placeholder.
            // The parameter is a Long, so an int literal does not compile; pass, for example, 5L.
            NotificationList result = new NotificationList(sinceId);
            initialize(result);
            return result;
        }

        /**
         * One of four GET requests typed with NotificationPage; list, next, prev and recent differ
         * only in path and query parameters.
         */
        public class NotificationList
                extends JackendApiRequest<NotificationPage> {

            /**
             * Same path as the insert request; the GET method selects this endpoint.
             */
            private static final String PATH = "notification";

            /**
             * @param sinceId since_id
             */
            protected NotificationList(Long sinceId) {
                super(JackendApi.this, "GET", PATH, null, NotificationPage.class);
                // Refuses a null since_id at construction; setSinceId below does not repeat the
                // check.
                this.sinceId = Preconditions.checkNotNull(sinceId, "Required parameter sinceId must be specified.");
            }

            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public NotificationList setAlt(String alt) {
                return (NotificationList) super.setAlt(alt);
            }

            @Override
            public NotificationList setFields(String fields) {
                return (NotificationList) super.setFields(fields);
            }

            @Override
            public NotificationList setKey(String key) {
                return (NotificationList) super.setKey(key);
            }

            @Override
            public NotificationList setOauthToken(String oauthToken) {
                return (NotificationList) super.setOauthToken(oauthToken);
            }

            @Override
            public NotificationList setPrettyPrint(Boolean prettyPrint) {
                return (NotificationList) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public NotificationList setQuotaUser(String quotaUser) {
                return (NotificationList) super.setQuotaUser(quotaUser);
            }

            @Override
            public NotificationList setUploadType(String uploadType) {
                return (NotificationList) super.setUploadType(uploadType);
            }

            @Override
            public NotificationList set(String parameterName, Object value) {
                return (NotificationList) super.set(parameterName, value);
            }

            /**
             * since_id
             */
            @Key("since_id")
            private Long sinceId;

            @Key
            private String sender;

            /**
             * since_id
             */
            public Long getSinceId() {
                return sinceId;
            }

            /**
             * Replaces the since_id query value and returns this; a null value removes it from the
             * URL.
             */
            public NotificationList setSinceId(Long sinceId) {
                this.sinceId = sinceId;
                return this;
            }

            public String getSender() {
                return sender;
            }

            /**
             * Sets the optional sender query value and returns this so it can be chained after
             * list(...).
             */
            public NotificationList setSender(String sender) {
                this.sender = sender;
                return this;
            }

        }

        /**
         * Creates a GET request to {@code notification/next}.
         *
         * @param notificationId notification_id
         * @return the request
         */
        public NotificationNext next(Long notificationId) throws IOException {
            // GET to notification/next with notification_id required. For example,
            // next(42L).setLimit(10L) carries notification_id=42 and limit=10 as query parameters.
            NotificationNext result = new NotificationNext(notificationId);
            initialize(result);
            return result;
        }

        /**
         * Same reply type as list, prev and recent, so the same page handling applies to all four.
         */
        public class NotificationNext
                extends JackendApiRequest<NotificationPage> {

            private static final String PATH = "notification/next";

            /**
             * @param notificationId notification_id
             */
            protected NotificationNext(Long notificationId) {
                super(JackendApi.this, "GET", PATH, null, NotificationPage.class);
                // Refuses a null notificationId; without it the request would carry no
                // notification_id at all.
                this.notificationId = Preconditions.checkNotNull(notificationId, "Required parameter notificationId must be specified.");
            }

            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public NotificationNext setAlt(String alt) {
                return (NotificationNext) super.setAlt(alt);
            }

            @Override
            public NotificationNext setFields(String fields) {
                return (NotificationNext) super.setFields(fields);
            }

            @Override
            public NotificationNext setKey(String key) {
                return (NotificationNext) super.setKey(key);
            }

            @Override
            public NotificationNext setOauthToken(String oauthToken) {
                return (NotificationNext) super.setOauthToken(oauthToken);
            }

            @Override
            public NotificationNext setPrettyPrint(Boolean prettyPrint) {
                return (NotificationNext) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public NotificationNext setQuotaUser(String quotaUser) {
                return (NotificationNext) super.setQuotaUser(quotaUser);
            }

            @Override
            public NotificationNext setUploadType(String uploadType) {
                return (NotificationNext) super.setUploadType(uploadType);
            }

            @Override
            public NotificationNext set(String parameterName, Object value) {
                return (NotificationNext) super.set(parameterName, value);
            }

            /**
             * notification_id
             */
            @Key("notification_id")
            private Long notificationId;

            /**
             * Optional; sent as the limit query parameter under the field's own name, and omitted
             * while null.
             */
            @Key
            private Long limit;

            /**
             * notification_id
             */
            public Long getNotificationId() {
                return notificationId;
            }

            /**
             * Replaces the notification_id query value without a null check.
             */
            public NotificationNext setNotificationId(Long notificationId) {
                this.notificationId = notificationId;
                return this;
            }

            public Long getLimit() {
                return limit;
            }

            /**
             * Sets the optional limit and returns this for chaining; null removes the parameter.
             */
            public NotificationNext setLimit(Long limit) {
                this.limit = limit;
                return this;
            }

        }

        /**
         * Creates a GET request to {@code notification/prev}.
         *
         * @param notificationId notification_id
         * @return the request
         */
        public NotificationPrev prev(Long notificationId) throws IOException {
            // Mirrors next, with the same required notification_id and optional limit, but targets
            // notification/prev.
            NotificationPrev result = new NotificationPrev(notificationId);
            initialize(result);
            return result;
        }

        /**
         * Its fields and behavior match NotificationNext; only PATH differs.
         */
        public class NotificationPrev
                extends JackendApiRequest<NotificationPage> {

            private static final String PATH = "notification/prev";

            /**
             * @param notificationId notification_id
             */
            protected NotificationPrev(Long notificationId) {
                super(JackendApi.this, "GET", PATH, null, NotificationPage.class);
                // Same up-front null check as next.
                this.notificationId = Preconditions.checkNotNull(notificationId, "Required parameter notificationId must be specified.");
            }

            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public NotificationPrev setAlt(String alt) {
                return (NotificationPrev) super.setAlt(alt);
            }

            @Override
            public NotificationPrev setFields(String fields) {
                return (NotificationPrev) super.setFields(fields);
            }

            @Override
            public NotificationPrev setKey(String key) {
                return (NotificationPrev) super.setKey(key);
            }

            @Override
            public NotificationPrev setOauthToken(String oauthToken) {
                return (NotificationPrev) super.setOauthToken(oauthToken);
            }

            @Override
            public NotificationPrev setPrettyPrint(Boolean prettyPrint) {
                return (NotificationPrev) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public NotificationPrev setQuotaUser(String quotaUser) {
                return (NotificationPrev) super.setQuotaUser(quotaUser);
            }

            @Override
            public NotificationPrev setUploadType(String uploadType) {
                return (NotificationPrev) super.setUploadType(uploadType);
            }

            @Override
            public NotificationPrev set(String parameterName, Object value) {
                return (NotificationPrev) super.set(parameterName, value);
            }

            /**
             * notification_id
             */
            @Key("notification_id")
            private Long notificationId;

            /**
             * Optional limit, sent under the field name and omitted while null.
             */
            @Key
            private Long limit;

            /**
             * notification_id
             */
            public Long getNotificationId() {
                return notificationId;
            }

            /**
             * Replaces the notification_id value; no null check is done.
             */
            public NotificationPrev setNotificationId(Long notificationId) {
                this.notificationId = notificationId;
                return this;
            }

            public Long getLimit() {
                return limit;
            }

            /**
             * Sets the optional limit; returns this so calls can be chained.
             */
            public NotificationPrev setLimit(Long limit) {
                this.limit = limit;
                return this;
            }

        }

        /**
         * Creates a GET request to {@code notification/recent}.
         *
         * @return the request
         */
        public NotificationRecent recent() throws IOException {
            // GET to notification/recent with no required parameters; limit is the only optional
            // value.
            NotificationRecent result = new NotificationRecent();
            initialize(result);
            return result;
        }

        /**
         * The only notification GET with no required field, so its constructor takes no arguments.
         */
        public class NotificationRecent
                extends JackendApiRequest<NotificationPage> {

            private static final String PATH = "notification/recent";

            protected NotificationRecent() {
                // No body and no Preconditions check, since nothing is required.
                super(JackendApi.this, "GET", PATH, null, NotificationPage.class);
            }

            @Override
            public HttpResponse executeUsingHead() throws IOException {
                return super.executeUsingHead();
            }

            @Override
            public HttpRequest buildHttpRequestUsingHead() throws IOException {
                return super.buildHttpRequestUsingHead();
            }

            @Override
            public NotificationRecent setAlt(String alt) {
                return (NotificationRecent) super.setAlt(alt);
            }

            @Override
            public NotificationRecent setFields(String fields) {
                return (NotificationRecent) super.setFields(fields);
            }

            @Override
            public NotificationRecent setKey(String key) {
                return (NotificationRecent) super.setKey(key);
            }

            @Override
            public NotificationRecent setOauthToken(String oauthToken) {
                return (NotificationRecent) super.setOauthToken(oauthToken);
            }

            @Override
            public NotificationRecent setPrettyPrint(Boolean prettyPrint) {
                return (NotificationRecent) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public NotificationRecent setQuotaUser(String quotaUser) {
                return (NotificationRecent) super.setQuotaUser(quotaUser);
            }

            @Override
            public NotificationRecent setUploadType(String uploadType) {
                return (NotificationRecent) super.setUploadType(uploadType);
            }

            @Override
            public NotificationRecent set(String parameterName, Object value) {
                return (NotificationRecent) super.set(parameterName, value);
            }

            /**
             * Optional limit, sent as a query parameter only when it is non-null.
             */
            @Key
            private Long limit;

            public Long getLimit() {
                return limit;
            }

            /**
             * Sets or clears the limit and returns this for chaining.
             */
            public NotificationRecent setLimit(Long limit) {
                this.limit = limit;
                return this;
            }

        }

    }

    /**
     * An accessor for creating requests from the Order collection.
     *
     * @return the resource collection
     */
    public Orders order() {
        // The accessor is named order() but returns an Orders object; each call creates a new one
        // with no state.
        return new Orders();
    }

    /**
     * The "order" collection of methods.
     */
    public class Orders {

        /**
         * Creates a POST request to {@code order/cancel}.
         *
         * @param content the {@link OrderReference2}
         * @return the request
         */
        public OrderCancel cancel(OrderReference2 content) throws IOException {
            // POST to order/cancel with an OrderReference2 body; the reply is parsed into
            // ConsumeResult.
            OrderCancel result = new OrderCancel(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with ConsumeResult; no other request in this client returns it.
         */
        public class OrderCancel
                extends JackendApiRequest<ConsumeResult> {

            private static final String PATH = "order/cancel";

            /**
             * @param content the {@link OrderReference2}
             */
            protected OrderCancel(OrderReference2 content) {
                // All input is in the OrderReference2 body; there is no id field to check.
                super(JackendApi.this, "POST", PATH, content, ConsumeResult.class);
            }

            @Override
            public OrderCancel setAlt(String alt) {
                return (OrderCancel) super.setAlt(alt);
            }

            @Override
            public OrderCancel setFields(String fields) {
                return (OrderCancel) super.setFields(fields);
            }

            @Override
            public OrderCancel setKey(String key) {
                return (OrderCancel) super.setKey(key);
            }

            @Override
            public OrderCancel setOauthToken(String oauthToken) {
                return (OrderCancel) super.setOauthToken(oauthToken);
            }

            @Override
            public OrderCancel setPrettyPrint(Boolean prettyPrint) {
                return (OrderCancel) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public OrderCancel setQuotaUser(String quotaUser) {
                return (OrderCancel) super.setQuotaUser(quotaUser);
            }

            @Override
            public OrderCancel setUploadType(String uploadType) {
                return (OrderCancel) super.setUploadType(uploadType);
            }

            @Override
            public OrderCancel set(String parameterName, Object value) {
                return (OrderCancel) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code order/consume}.
         *
         * @param content the {@link OrderLookup}
         * @return the request
         */
        public OrderConsume consume(OrderLookup content) throws IOException {
            // POST to order/consume with an OrderLookup body; the reply is parsed into OrderQuota.
            OrderConsume result = new OrderConsume(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with OrderQuota, which is separate from the QuotaInfo returned by me/quota.
         */
        public class OrderConsume
                extends JackendApiRequest<OrderQuota> {

            private static final String PATH = "order/consume";

            /**
             * @param content the {@link OrderLookup}
             */
            protected OrderConsume(OrderLookup content) {
                // The OrderLookup body carries all input; nothing goes into the URL.
                super(JackendApi.this, "POST", PATH, content, OrderQuota.class);
            }

            @Override
            public OrderConsume setAlt(String alt) {
                return (OrderConsume) super.setAlt(alt);
            }

            @Override
            public OrderConsume setFields(String fields) {
                return (OrderConsume) super.setFields(fields);
            }

            @Override
            public OrderConsume setKey(String key) {
                return (OrderConsume) super.setKey(key);
            }

            @Override
            public OrderConsume setOauthToken(String oauthToken) {
                return (OrderConsume) super.setOauthToken(oauthToken);
            }

            @Override
            public OrderConsume setPrettyPrint(Boolean prettyPrint) {
                return (OrderConsume) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public OrderConsume setQuotaUser(String quotaUser) {
                return (OrderConsume) super.setQuotaUser(quotaUser);
            }

            @Override
            public OrderConsume setUploadType(String uploadType) {
                return (OrderConsume) super.setUploadType(uploadType);
            }

            @Override
            public OrderConsume set(String parameterName, Object value) {
                return (OrderConsume) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code order}.
         *
         * @param content the {@link PlaystoreProduct}
         * @return the request
         */
        public OrderCreate create(PlaystoreProduct content) throws IOException {
            // POST to order itself with a PlaystoreProduct body; the reply is parsed into
            // OrderLimit.
            OrderCreate result = new OrderCreate(content);
            initialize(result);
            return result;
        }

        public class OrderCreate
                extends JackendApiRequest<OrderLimit> {

            /**
             * The bare collection path; the other order calls add a sub-path after it.
             */
            private static final String PATH = "order";

            /**
             * @param content the {@link PlaystoreProduct}
             */
            protected OrderCreate(PlaystoreProduct content) {
                // Body type PlaystoreProduct, reply type OrderLimit, with no path or query fields.
                super(JackendApi.this, "POST", PATH, content, OrderLimit.class);
            }

            @Override
            public OrderCreate setAlt(String alt) {
                return (OrderCreate) super.setAlt(alt);
            }

            @Override
            public OrderCreate setFields(String fields) {
                return (OrderCreate) super.setFields(fields);
            }

            @Override
            public OrderCreate setKey(String key) {
                return (OrderCreate) super.setKey(key);
            }

            @Override
            public OrderCreate setOauthToken(String oauthToken) {
                return (OrderCreate) super.setOauthToken(oauthToken);
            }

            @Override
            public OrderCreate setPrettyPrint(Boolean prettyPrint) {
                return (OrderCreate) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public OrderCreate setQuotaUser(String quotaUser) {
                return (OrderCreate) super.setQuotaUser(quotaUser);
            }

            @Override
            public OrderCreate setUploadType(String uploadType) {
                return (OrderCreate) super.setUploadType(uploadType);
            }

            @Override
            public OrderCreate set(String parameterName, Object value) {
                return (OrderCreate) super.set(parameterName, value);
            }

        }

        /**
         * Creates a POST request to {@code order/purchase}.
         *
         * @param content the {@link PlaystorePurchase}
         * @return the request
         */
        public OrderPurchase purchase(PlaystorePurchase content) throws IOException {
            // POST to order/purchase with a PlaystorePurchase body; the reply is parsed into
            // OrderReference, not the OrderReference2 that cancel takes as its body.
            OrderPurchase result = new OrderPurchase(content);
            initialize(result);
            return result;
        }

        /**
         * Typed with OrderReference; its body and reply types differ.
         */
        public class OrderPurchase
                extends JackendApiRequest<OrderReference> {

            private static final String PATH = "order/purchase";

            /**
             * @param content the {@link PlaystorePurchase}
             */
            protected OrderPurchase(PlaystorePurchase content) {
                // All input travels in the PlaystorePurchase body.
                super(JackendApi.this, "POST", PATH, content, OrderReference.class);
            }

            @Override
            public OrderPurchase setAlt(String alt) {
                return (OrderPurchase) super.setAlt(alt);
            }

            @Override
            public OrderPurchase setFields(String fields) {
                return (OrderPurchase) super.setFields(fields);
            }

            @Override
            public OrderPurchase setKey(String key) {
                return (OrderPurchase) super.setKey(key);
            }

            @Override
            public OrderPurchase setOauthToken(String oauthToken) {
                return (OrderPurchase) super.setOauthToken(oauthToken);
            }

            @Override
            public OrderPurchase setPrettyPrint(Boolean prettyPrint) {
                return (OrderPurchase) super.setPrettyPrint(prettyPrint);
            }

            @Override
            public OrderPurchase setQuotaUser(String quotaUser) {
                return (OrderPurchase) super.setQuotaUser(quotaUser);
            }

            @Override
            public OrderPurchase setUploadType(String uploadType) {
                return (OrderPurchase) super.setUploadType(uploadType);
            }

            @Override
            public OrderPurchase set(String parameterName, Object value) {
                return (OrderPurchase) super.set(parameterName, value);
            }

        }

    }

    /**
     * Builder for {@link JackendApi}.
     */
    public static final class Builder extends AbstractGoogleJsonClient.Builder {

        /**
         * Returns an instance of a new builder.
         *
         * @param transport              HTTP transport
         * @param jsonFactory            JSON factory
         * @param httpRequestInitializer HTTP request initializer or {@code null} for none
         */
        public Builder(HttpTransport transport, JsonFactory jsonFactory,
                       HttpRequestInitializer httpRequestInitializer) {
            // Starts from the default root URL and service path. The final false tells
            // AbstractGoogleJsonClient.Builder not to use the legacy data wrapper, so request and
            // response bodies are plain JSON objects rather than objects wrapped in a data field.
            super(
                    transport,
                    jsonFactory,
                    DEFAULT_ROOT_URL,
                    DEFAULT_SERVICE_PATH,
                    httpRequestInitializer,
                    false);
        }

        /**
         * Builds a new instance of {@link JackendApi}.
         */
        @Override
        public JackendApi build() {
            // Each call creates a new client from the builder's settings at that moment, through
            // the package-private constructor.
            return new JackendApi(this);
        }

        @Override
        public Builder setRootUrl(String rootUrl) {
            // Replaces the default root URL. The library normalizes the value to end with a slash,
            // so the service path and each request PATH still append correctly.
            return (Builder) super.setRootUrl(rootUrl);
        }

        @Override
        public Builder setServicePath(String servicePath) {
            // Replaces the default service path that sits between the root URL and every request
            // PATH.
            return (Builder) super.setServicePath(servicePath);
        }

        @Override
        public Builder setApplicationName(String applicationName) {
            // The library adds this name to the User-Agent header of each request.
            return (Builder) super.setApplicationName(applicationName);
        }

        @Override
        public Builder setSuppressPatternChecks(boolean suppressPatternChecks) {
            // Turns off the library's pattern checks; none of the request classes here declare
            // patterns.
            return (Builder) super.setSuppressPatternChecks(suppressPatternChecks);
        }

        @Override
        public Builder setSuppressRequiredParameterChecks(boolean suppressRequiredParameterChecks) {
            // The request constructors here call Preconditions.checkNotNull directly, so their
            // null checks still run whatever this flag holds.
            return (Builder) super.setSuppressRequiredParameterChecks(suppressRequiredParameterChecks);
        }

        @Override
        public Builder setSuppressAllChecks(boolean suppressAllChecks) {
            // Sets both suppression flags at once in the library; as above, it does not affect the
            // constructors' own null checks.
            return (Builder) super.setSuppressAllChecks(suppressAllChecks);
        }

        /**
         * Sets the HTTP request initializer.
         */
        public Builder setHttpRequestInitializer(HttpRequestInitializer
                                                         httpRequestInitializer) {
            // Applies at the HttpRequest level to each outgoing HTTP request. It is separate from
            // the client request initializer, which runs earlier, on the request objects built
            // above.
            return (Builder) super.setHttpRequestInitializer(httpRequestInitializer);
        }

        public Builder setJackendRequestInitializer(
                JackendRequestInitializer jackendRequestInitializer) {
            // Stores the initializer in the same slot as setGoogleClientRequestInitializer, so
            // whichever of the two is called last is the one initialize applies to each request.
            return (Builder) super.setGoogleClientRequestInitializer(jackendRequestInitializer);
        }

        @Override
        public Builder setGoogleClientRequestInitializer(
                GoogleClientRequestInitializer googleClientRequestInitializer) {
            // Accepts any GoogleClientRequestInitializer; it runs through the initialize override
            // for every request the collections create.
            return (Builder) super.setGoogleClientRequestInitializer(googleClientRequestInitializer);
        }
    }
}
