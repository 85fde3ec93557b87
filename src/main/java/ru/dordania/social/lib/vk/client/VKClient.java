/*
 * Sends VK API calls over Play WS and turns their answers into Scala futures, either for one
 * request mapped by Gson into a caller-given class, or for a batch of up to 24 requests folded
 * into a single execute call. Both paths have the same shape. A response stage sends the request
 * up to three times, resending only when the body carries an API error with code 6. A checking
 * stage then rejects a non-200 status or any body with an error key through throwVKException, and
 * a final stage maps the body. Stages pass a map keyed STATUS, RETRY, TIME and RESULT to one
 * another, and every stage runs on the execution context given to the constructor, including the
 * sleeps between tries.
 */
package ru.dordania.social.lib.vk.client;

import akka.dispatch.Mapper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.ws.WS;
import play.libs.ws.WSRequestHolder;
import play.libs.ws.WSResponse;

import ru.dordania.social.lib.interfaces.IClient;
import ru.dordania.social.lib.vk.VKApiVersion;
import ru.dordania.social.lib.vk.requests.AbstractRequest;
import ru.dordania.social.lib.vk.requests.friends.FriendsGetRequestVK;
import ru.dordania.social.lib.vk.responses.account.GetCountersResponseVK;
import ru.dordania.social.lib.vk.responses.objects.ErrorVK;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

import static akka.dispatch.Futures.future;
import static ru.dordania.social.lib.vk.VK.GRAPH_HOST;
import static ru.dordania.social.lib.vk.exceptions.ExceptionMapperVK.throwVKException;

/**
 * Each instance keeps only its execution context; the logger and Gson are static and shared by
 * every instance, and each call builds its own result maps.
 */
public class VKClient implements IClient {

    private static final Logger logger = LoggerFactory.getLogger(VKClient.class);
    /**
     * One Gson instance serves every call, both to read error bodies into ErrorVK during retries
     * and to map final bodies into the caller's class or a JsonObject.
     */
    private static final Gson gson = new Gson();
    /**
     * Every future, flatMap callback and callable of this client runs here, including the
     * Thread.sleep calls that space out retries, so those waits occupy its threads.
     */
    private final ExecutionContext executionContext;


    /**
     * Create client to process VK specific requests and responses
     *
     * @param executionContext execution context {@link scala.concurrent.ExecutionContext} to create futures
     */
    public VKClient(ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    /**
     * Get execution context, used in this client
     *
     * @return execution context
     */
    public ExecutionContext getExecutionContext() {
        // Returns the same context passed to the constructor, the one every future of this client
        // already runs on.
        return executionContext;
    }

    /**
     * Chains makeRequest, which resolves to a body that passed the status and error checks, with a
     * mapping stage run as a separate future. The result fails if the request stage fails, if
     * version is neither DEFAULT nor FIVE_SIXTEEN, or if Gson cannot read the body as clazz.
     */
    @Override
    public <T> Future<T> makeRequestAndMapResponse(final AbstractRequest request, final VKApiVersion version, final Class<T> clazz) {

        // The first HTTP call starts during this call; mapping below begins only once the body has
        // passed the checks in makeRequest, and a failure there skips it.
        final Future<String> responseFuture = makeRequest(request);

        final Future<T> responseVKFuture = responseFuture.flatMap(new Mapper<String, Future<T>>() {
            @Override
            public Future<T> apply(final String responseBody) {
                return future(new Callable<T>() {
                    @Override
                    public T call() throws Exception {

                        // The version is read only after the body has arrived, inside the
                        // callable.
                        switch (version) {
                            case DEFAULT:
                                logger.info("Try to map body : " + responseBody + " to " + clazz.getName());

                                // A counters request whose body is exactly {"response":[]} gets a
                                // new, empty GetCountersResponseVK instead of going through Gson;
                                // the comparison is exact, so the same content with any whitespace
                                // goes to Gson.
                                if (clazz.equals(GetCountersResponseVK.class) && responseBody.equals("{\"response\":[]}")) {
                                    return (T) new GetCountersResponseVK();
                                }

                                // Gson throws JsonSyntaxException for malformed JSON, which fails
                                // the future; fields absent from the body are not set by Gson.
                                T responseVK = gson.fromJson(responseBody, clazz);

                                logger.info("After mapping : " + responseVK);

                                return responseVK;

                            // Takes the same steps as DEFAULT: the same counters special case,
                            // then a plain Gson mapping.
                            case FIVE_SIXTEEN:


                                logger.info("Try to map body : " + responseBody + " to " + clazz.getName());
                                if (clazz.equals(GetCountersResponseVK.class) && responseBody.equals("{\"response\":[]}")) {
                                    return (T) new GetCountersResponseVK();
                                }

                                T responseVK2 = gson.fromJson(responseBody, clazz);

                                logger.info("After mapping : " + responseVK2);

                                return responseVK2;

                            // Any other version throws inside the callable, so it surfaces as a
                            // failed future rather than from makeRequestAndMapResponse itself,
                            // after the request has already been sent.
                            default:
                                throw new IllegalArgumentException("Wrong API Version : " + version);
                        }
                    }
                }, VKClient.this.executionContext);
            }
        }, executionContext);

        return responseVKFuture;
    }

    /**
     * Turns the attempt map from futureResponse into the response body, failing the future when
     * the attempt that ended the chain got a non-200 status or any error key.
     */
    private Future<String> makeRequest(final AbstractRequest abstractRequestVK) {

        logger.info("makeRequest()");

        Future<Map<String, Object>> responseStringFuture = futureResponse(abstractRequestVK, executionContext);

        return responseStringFuture.flatMap(new Mapper<Map<String, Object>, Future<String>>() {
            @Override
            public Future<String> apply(final Map<String, Object> resultMap) {
                return future(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // Every attempt stage sets STATUS. RESULT is set by whichever attempt ends
                        // the chain, because a map with RETRY true only ever moves on to another
                        // attempt and the third attempt always sets RESULT.
                        int statusCode = (int) resultMap.get("STATUS");
                        String responseBody = (String) resultMap.get("RESULT");
                        logger.info("makeRequest() : receive response : " + responseBody + " statusCode : " + statusCode);
                        // A 200 status is not enough, because the API can report errors inside a
                        // successful body; any body with an "error" key is treated as a failure.
                        if (statusCode != 200 || responseBody.contains("\"error\":")) {
                            throwVKException(responseBody);
                        }
                        // Reached only for status 200 with no "error": text anywhere in the body,
                        // string values included.
                        return responseBody;
                    }
                }, VKClient.this.executionContext);
            }
        }, executionContext);
    }

    /**
     * Builds three chained stages, each resolving to a result map: the first try, a second try
     * about one second after a rate-limited first try, and a third about two seconds after a
     * rate-limited second try. A stage that does not resend wraps the map it got in a new future,
     * and a failed HTTP future fails the whole chain with no retry.
     */
    private Future<Map<String, Object>> futureResponse(final AbstractRequest abstractRequestVK, final ExecutionContext executionContext) {

        // get() sends the holder at once; wrapped() exposes the Scala future behind the Play
        // promise so it can be chained with Mapper.
        Future<Map<String, Object>> firstTryFuture =
                abstractRequestVK.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                    @Override
                    public Future<Map<String, Object>> apply(final WSResponse firstResponse) {
                        return future(new Callable<Map<String, Object>>() {
                            @Override
                            public Map<String, Object> call() throws Exception {

                                // STATUS holds the Integer status and RETRY a Boolean. TIME holds
                                // the Long moment the retry was decided, present only when RETRY
                                // is true, and RESULT holds the body, present only when RETRY is
                                // false.
                                Map<String, Object> result = new HashMap<>();

                                int statusCode = firstResponse.getStatus();
                                result.put("STATUS", statusCode);

                                String responseBody = firstResponse.getBody();

                                // Only an API error object with code 6 (too many requests per
                                // second) leads to a retry; any other error body, an OAuth error
                                // whose "error" is a string among them, is passed on with RETRY
                                // false so the caller can raise it.
                                if (responseBody.contains("\"error\":{")) {
                                    ErrorVK errorVK = gson.fromJson(responseBody, ErrorVK.class);
                                    if (errorVK.errorCode() == 6) {
                                        logger.warn("futureResponse() : first try " + abstractRequestVK.url() + " : Too many requests per second : retry after one sec");
                                        result.put("RETRY", true);
                                        // TIME is taken when this callable runs, not when the
                                        // response arrived; the next stage measures its wait from
                                        // it.
                                        result.put("TIME", System.currentTimeMillis());
                                        return result;
                                    }
                                }
                                logger.warn("futureResponse() : first try : don't retry return result");
                                result.put("RETRY", false);
                                // The status is still recorded, so a non-200 answer without a
                                // rate-limit error ends the chain here and is judged by
                                // makeRequest.
                                result.put("RESULT", responseBody);

                                return result;
                            }
                        }, executionContext);
                    }
                }, executionContext);


        // Runs after the first try resolves; the first stage always sets RETRY, so unboxing it
        // never meets null.
        Future<Map<String, Object>> secondTryFuture = firstTryFuture.flatMap(new Mapper<Map<String, Object>, Future<Map<String, Object>>>() {
            @Override
            public Future<Map<String, Object>> apply(final Map<String, Object> firstTryResultMap) {
                Boolean retry = (Boolean) firstTryResultMap.get("RETRY");
                if (retry) {
                    Long time = (Long) firstTryResultMap.get("TIME");

                    long currentTime = System.currentTimeMillis();

                    // Waits until one second after TIME: with TIME 10000 and now 10150, the wait
                    // is 1000 - 150 = 850 ms; if 1200 ms have passed, the result is -200 and the
                    // resend goes out at once.
                    long millisToWait = 1000 - (currentTime - time);
                    if (millisToWait > 0) {
                        try {
                            logger.warn("futureResponse() : second try : start waiting for " + millisToWait + " sec in " + System.currentTimeMillis());
                            // This sleep blocks a thread of the shared execution context for up to
                            // a second; an interrupt is printed, its flag set again, and the
                            // retry is sent anyway.
                            Thread.sleep(millisToWait);
                            logger.warn("futureResponse() : second try : finish waiting in " + System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }

                    // The resend asks requestHolder() again and sends it with get(), giving a
                    // second, independent response future.
                    return abstractRequestVK.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        @Override
                        public Future<Map<String, Object>> apply(final WSResponse secondResponse) {
                            return future(new Callable<Map<String, Object>>() {
                                @Override
                                public Map<String, Object> call() throws Exception {

                                    Map<String, Object> result = new HashMap<>();

                                    int statusCode = secondResponse.getStatus();
                                    result.put("STATUS", statusCode);

                                    String responseBody = secondResponse.getBody();

                                    if (responseBody.contains("\"error\":{")) {
                                        ErrorVK errorVK = gson.fromJson(responseBody, ErrorVK.class);
                                        if (errorVK.errorCode() == 6) {
                                            // A second rate-limit answer records a fresh TIME, so
                                            // the third stage's two-second wait starts from this
                                            // moment, not from the first try.
                                            logger.warn("futureResponse() : second try " + abstractRequestVK.url() + " : Too many requests per second : retry after two sec");
                                            result.put("RETRY", true);
                                            result.put("TIME", System.currentTimeMillis());
                                            return result;
                                        }
                                    }
                                    logger.warn("futureResponse() : second try : don't retry return result");
                                    result.put("RETRY", false);
                                    result.put("RESULT", responseBody);

                                    return result;
                                }
                            }, executionContext);
                        }
                    }, executionContext);

                } else {
                    // No retry was needed, so the first map, with its STATUS and RESULT, is
                    // wrapped in a future to keep the chain's shape.
                    return future(new Callable<Map<String, Object>>() {
                        @Override
                        public Map<String, Object> call() throws Exception {
                            return firstTryResultMap;
                        }
                    }, executionContext);
                }
            }
        }, executionContext);


        // Same pattern as the second stage, with a two-second gap; its resend is the last one.
        Future<Map<String, Object>> thirdTryFuture = secondTryFuture.flatMap(new Mapper<Map<String, Object>, Future<Map<String, Object>>>() {
            @Override
            public Future<Map<String, Object>> apply(final Map<String, Object> secondTryResultMap) {
                Boolean retry = (Boolean) secondTryResultMap.get("RETRY");
                if (retry) {
                    Long time = (Long) secondTryResultMap.get("TIME");

                    long currentTime = System.currentTimeMillis();

                    // With TIME 20000 and this stage running at 20300, the wait is 2000 - 300 =
                    // 1700 ms.
                    long millisToWait = 2000 - (currentTime - time);
                    if (millisToWait > 0) {
                        try {
                            logger.warn("futureResponse() : third try : start waiting for " + millisToWait + " sec in " + System.currentTimeMillis());
                            Thread.sleep(millisToWait);
                            logger.warn("futureResponse() : third try : finish waiting in " + System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }

                    return abstractRequestVK.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        @Override
                        public Future<Map<String, Object>> apply(final WSResponse thirdResponse) {
                            return future(new Callable<Map<String, Object>>() {
                                @Override
                                public Map<String, Object> call() throws Exception {

                                    Map<String, Object> result = new HashMap<>();

                                    String responseBody = thirdResponse.getBody();
                                    // The third answer is recorded without looking for errors,
                                    // even a further code 6; makeRequest then rejects it if it
                                    // still has an error key or a non-200 status.
                                    result.put("STATUS", thirdResponse.getStatus());
                                    result.put("RETRY", false);
                                    result.put("RESULT", responseBody);
                                    logger.warn("futureResponse() : third try : return any result");
                                    return result;
                                }
                            }, executionContext);
                        }
                    }, executionContext);

                } else {
                    // No third try was needed, so the second stage's map, which then has RETRY
                    // false and a RESULT, is passed on.
                    return future(new Callable<Map<String, Object>>() {
                        @Override
                        public Map<String, Object> call() throws Exception {
                            return secondTryResultMap;
                        }
                    }, executionContext);
                }
            }
        }, executionContext);

        // Resolves to the map from whichever attempt ended the chain; at most three HTTP calls are
        // made per request.
        return thirdTryFuture;
    }

    /**
     * Sends all requests as one execute call and resolves to one converted list per response part,
     * or, for friends requests, to the user lists themselves. Every part is converted by the first
     * request, so the list must not be empty.
     */
    @Override
    public Future<List<List>> makeExecuteRequest(final List<AbstractRequest> requests, final String accessToken, final VKApiVersion apiVersion) {

        logger.info("makeExecuteRequest()");

        // request() runs synchronously, so more than 24 requests throw IllegalArgumentException
        // from this method itself instead of failing the returned future.
        Future<Map<String, Object>> responseStringFuture = futureExecuteResponse(request(requests, accessToken, apiVersion), executionContext);

        return responseStringFuture.flatMap(new Mapper<Map<String, Object>, Future<List<List>>>() {
            @Override
            public Future<List<List>> apply(final Map<String, Object> resultMap) {
                return future(new Callable<List<List>>() {
                    @Override
                    public List<List> call() throws Exception {
                        // As in makeRequest, STATUS and RESULT are present in whichever map ended
                        // the retry chain.
                        int statusCode = (int) resultMap.get("STATUS");
                        String responseBody = (String) resultMap.get("RESULT");
                        logger.info("makeExecuteRequest() : receive response : " + responseBody + " statusCode : " + statusCode);
                        if (statusCode != 200 || responseBody.contains("\"error\":")) {
                            throwVKException(responseBody);
                        }
                        // One part per element of the "response" array, in request order.
                        JsonArray parts = gson.fromJson(responseBody, JsonObject.class).getAsJsonArray("response");

                        List<List> finalResultList = new ArrayList<>();

                        // Every part goes through the first request's
                        // transformExecuteResponseIntoResponseList; an empty request list reaches
                        // get(0) here and fails the future with IndexOutOfBoundsException.
                        AbstractRequest firstRequest = requests.get(0);
                        for (JsonElement eachPartOfResponse : parts) {
                            List eachExecuteResult = firstRequest.transformExecuteResponseIntoResponseList(eachPartOfResponse.toString());
                            finalResultList.add(eachExecuteResult);
                        }

                        // A friends part converts to a list that holds its one user list, so
                        // those user lists are returned, one per request.
                        if (firstRequest instanceof FriendsGetRequestVK) {
                            List<List> friendsLists = new ArrayList<>();
                            // For three friends requests, finalResultList holds three one-element
                            // lists and friendsLists holds the three inner lists, in the same
                            // order.
                            for (List each : finalResultList) {
                                friendsLists.addAll(each);
                            }
                            return friendsLists;
                        }


                        // Other request kinds keep one conversion result per element of the
                        // response array.
                        return finalResultList;

                    }
                }, VKClient.this.executionContext);
            }
        }, executionContext);
    }

    /**
     * Builds, without sending, the holder for the execute method: the code parameter is a script
     * that returns an array of each request's argument expression, followed by the token and the
     * API version string.
     */
    private WSRequestHolder request(final List<AbstractRequest> requests, final String accessToken, VKApiVersion apiVersion) {
        logger.info("request()");

        // The limit counts requests: 24 pass and 25 throw, while an empty list passes and yields
        // the script "return [];".
        if (requests.size() > 24) {
            throw new IllegalArgumentException("Execute can perform less then 25 requests");
        }

        // The execute endpoint sits directly under GRAPH_HOST's URL.
        final String url = GRAPH_HOST.url().concat("/execute");

        // For two requests whose argument strings are A and B, the loop yields "return [A,B];".
        final StringBuilder code = new StringBuilder("return [");

        int index = 0;
        int size = requests.size();
        for (AbstractRequest each : requests) {
            code.append(each.asArgumentToExecuteMethod());
            // ++index < size places commas only between expressions: after A, since 1 < 2, but not
            // after B, since 2 < 2 is false.
            if (++index < size) {
                code.append(",");
            }
        }
        code.append("];");

        WSRequestHolder requestHolder = WS.url(url);
        // Each setter's return value is kept, so the three parameters accumulate on the holder
        // that is returned.
        requestHolder = requestHolder.setQueryParameter("code", code.toString());
        requestHolder = requestHolder.setQueryParameter("access_token", accessToken);
        requestHolder = requestHolder.setQueryParameter("v", apiVersion.asString());

        return requestHolder;
    }


    /**
     * Same three-try chain as futureResponse, for a prebuilt holder: the first try sends
     * requestHolder as given, and each resend sends a copy built by wsRequestHolder. A failed HTTP
     * future again fails the chain without a retry.
     */
    private Future<Map<String, Object>> futureExecuteResponse(final WSRequestHolder requestHolder, final ExecutionContext executionContext) {

        Future<Map<String, Object>> firstTryFuture =
                requestHolder.get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                    @Override
                    public Future<Map<String, Object>> apply(final WSResponse firstResponse) {
                        return future(new Callable<Map<String, Object>>() {
                            @Override
                            public Map<String, Object> call() throws Exception {

                                Map<String, Object> result = new HashMap<String, Object>();

                                int statusCode = firstResponse.getStatus();
                                result.put("STATUS", statusCode);

                                String responseBody = firstResponse.getBody();

                                // As for single requests, only an error object whose errorCode()
                                // is 6 sets RETRY; any other body, error or not, ends the chain
                                // with its RESULT.
                                if (responseBody.contains("\"error\":{")) {
                                    ErrorVK errorVK = gson.fromJson(responseBody, ErrorVK.class);
                                    if (errorVK.errorCode() == 6) {
                                        logger.warn("futureExecuteResponse() : first try : Too many requests per second : retry after one sec");
                                        result.put("RETRY", true);
                                        result.put("TIME", System.currentTimeMillis());
                                        return result;
                                    }
                                }
                                logger.info("futureExecuteResponse() : first try : don't retry and return result");
                                result.put("RETRY", false);
                                result.put("RESULT", responseBody);

                                return result;
                            }
                        }, executionContext);
                    }
                }, executionContext);


        Future<Map<String, Object>> secondTryFuture = firstTryFuture.flatMap(new Mapper<Map<String, Object>, Future<Map<String, Object>>>() {
            @Override
            public Future<Map<String, Object>> apply(final Map<String, Object> firstTryResultMap) {
                Boolean retry = (Boolean) firstTryResultMap.get("RETRY");
                if (retry) {
                    Long time = (Long) firstTryResultMap.get("TIME");

                    long currentTime = System.currentTimeMillis();

                    // The wait counts from the first try's TIME, so with 400 ms already spent it
                    // sleeps 600 ms, blocking a thread of the execution context.
                    long millisToWait = 1000 - (currentTime - time);
                    if (millisToWait > 0) {
                        try {
                            logger.warn("futureExecuteResponse() : second try : start waiting for " + millisToWait + " sec in " + System.currentTimeMillis());
                            Thread.sleep(millisToWait);
                            logger.warn("futureExecuteResponse() : second try : finish waiting in " + System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }

                    // The resend uses a new holder built from the first one's URL and query
                    // parameters.
                    return wsRequestHolder(requestHolder).get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        @Override
                        public Future<Map<String, Object>> apply(final WSResponse secondResponse) {
                            return future(new Callable<Map<String, Object>>() {
                                @Override
                                public Map<String, Object> call() throws Exception {

                                    Map<String, Object> result = new HashMap<>();

                                    int statusCode = secondResponse.getStatus();
                                    result.put("STATUS", statusCode);

                                    String responseBody = secondResponse.getBody();

                                    if (responseBody.contains("\"error\":{")) {
                                        ErrorVK errorVK = gson.fromJson(responseBody, ErrorVK.class);
                                        if (errorVK.errorCode() == 6) {
                                            logger.warn("futureExecuteResponse() : second try  : Too many requests per second : retry after two sec");
                                            result.put("RETRY", true);
                                            // A fresh TIME here starts the two-second gap before
                                            // the third try.
                                            result.put("TIME", System.currentTimeMillis());
                                            return result;
                                        }
                                    }
                                    logger.info("futureExecuteResponse() : second try : don't retry and return result");
                                    result.put("RETRY", false);
                                    result.put("RESULT", responseBody);

                                    return result;
                                }
                            }, executionContext);
                        }
                    }, executionContext);

                } else {
                    return future(new Callable<Map<String, Object>>() {
                        @Override
                        public Map<String, Object> call() throws Exception {
                            return firstTryResultMap;
                        }
                    }, executionContext);
                }
            }
        }, executionContext);


        Future<Map<String, Object>> thirdTryFuture = secondTryFuture.flatMap(new Mapper<Map<String, Object>, Future<Map<String, Object>>>() {
            @Override
            public Future<Map<String, Object>> apply(final Map<String, Object> secondTryResultMap) {
                Boolean retry = (Boolean) secondTryResultMap.get("RETRY");
                if (retry) {
                    Long time = (Long) secondTryResultMap.get("TIME");

                    long currentTime = System.currentTimeMillis();

                    // If 2500 ms have passed since the second stage's TIME, 2000 - 2500 = -500 and
                    // the third try goes out without sleeping.
                    long millisToWait = 2000 - (currentTime - time);
                    if (millisToWait > 0) {
                        try {
                            logger.warn("futureExecuteResponse() : third try : start waiting for " + millisToWait + " sec in " + System.currentTimeMillis());
                            Thread.sleep(millisToWait);
                            logger.warn("futureExecuteResponse() : third try : finish waiting in " + System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }

                    // Another copy of the original holder, so the third try carries the same code,
                    // token and version query parameters.
                    return wsRequestHolder(requestHolder).get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        @Override
                        public Future<Map<String, Object>> apply(final WSResponse thirdResponse) {
                            return future(new Callable<Map<String, Object>>() {
                                @Override
                                public Map<String, Object> call() throws Exception {

                                    Map<String, Object> result = new HashMap<>();

                                    String responseBody = thirdResponse.getBody();
                                    logger.warn("futureExecuteResponse() : second try  : Return any result");
                                    // Recorded as it is, with no rate-limit check;
                                    // makeExecuteRequest then decides whether it is an error.
                                    result.put("STATUS", thirdResponse.getStatus());
                                    result.put("RETRY", false);
                                    result.put("RESULT", responseBody);
                                    return result;
                                }
                            }, executionContext);
                        }
                    }, executionContext);

                } else {
                    // The second stage's map, with RETRY false and RESULT set, passes through
                    // unchanged.
                    return future(new Callable<Map<String, Object>>() {
                        @Override
                        public Map<String, Object> call() throws Exception {
                            return secondTryResultMap;
                        }
                    }, executionContext);
                }
            }
        }, executionContext);

        return thirdTryFuture;
    }

    /**
     * Copies a holder into a new WS holder with the same URL and every value of every query
     * parameter; nothing else from the base holder is carried over.
     */
    private WSRequestHolder wsRequestHolder(WSRequestHolder baseRequestHolder) {

        final String url = baseRequestHolder.getUrl();

        final Map<String, Collection<String>> queryParams = baseRequestHolder.getQueryParameters();

        WSRequestHolder resultRequestHolder = WS.url(url);

        // A null or empty parameter map yields a holder for the bare URL.
        if (queryParams != null && queryParams.isEmpty() == false) {
            for (String eachParamName : queryParams.keySet()) {
                Collection<String> values = queryParams.get(eachParamName);
                // Each value is set in turn under its name, following the map's iteration order of
                // names.
                for (String eachParamValue : values) {
                    resultRequestHolder = resultRequestHolder.setQueryParameter(eachParamName, eachParamValue);
                }
            }
        }

        return resultRequestHolder;

    }
}
