/*
 * Asynchronous client for application API requests. makeRequestAndMapResponse chains makeRequest,
 * which chains futureResponse, and then parses the final body with Gson into the caller's class.
 * futureResponse sends the request and, when the body carries error_code 2 or 11, sends it again
 * up to two more times after a wait. The stages pass their state along in a map keyed STATUS,
 * RETRY, TIME and RESULT. makeRequest hands any remaining error body to ExceptionMapperOk, and
 * every stage runs on the ExecutionContext given to the constructor.
 */
package ru.dordania.social.lib.ok.client;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.ws.WSResponse;

import ru.dordania.social.lib.ok.exceptions.ExceptionMapperOk;
import ru.dordania.social.lib.ok.interfaces.IOkAppClient;
import ru.dordania.social.lib.ok.requests.AbstractApplicationOkRequest;
import ru.dordania.social.lib.ok.responses.objects.ErrorOk;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class OkAppClient implements IOkAppClient {
    private final static Logger logger = LoggerFactory.getLogger(OkAppClient.class);

    /**
     * Gson instances are thread-safe, so one static instance is shared by all concurrent stages.
     */
    private final static Gson gson = new Gson();
    private final ExecutionContext executionContext;

    public OkAppClient(ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }

    /**
     * Each stage is a flatMap whose body runs through Futures.future on executionContext. An
     * exception thrown while parsing therefore fails the returned future and is not thrown to the
     * caller.
     */
    public <T> Future<T> makeRequestAndMapResponse(AbstractApplicationOkRequest request, final Class<T> clazz) {
        Future<String> responseFuture = makeRequest(request);

        Future<T> responseOkFuture = responseFuture.flatMap(new Mapper<String, Future<T>>() {
            public Future<T> apply(String responseBody) {
                return Futures.future(new Callable<T>() {
                    public T call() throws Exception {
                        T responseOk = gson.fromJson(responseBody, clazz);
                        logger.info("After mapping : " + responseOk);
                        return responseOk;
                    }
                }, executionContext);
            }
        }, this.executionContext);

        return responseOkFuture;
    }

    private Future<String> makeRequest(AbstractApplicationOkRequest abstractRequestOk) {
        logger.info("makeRequest()");

        Future<Map<String, Object>> responseStringFuture = futureResponse(abstractRequestOk, executionContext);

        return responseStringFuture.flatMap(new Mapper<Map<String, Object>, Future<String>>() {
            @Override
            public Future<String> apply(final Map<String, Object> resultMap) {
                return Futures.future(new Callable<String>() {
                    @Override
                    public String call() throws Exception {
                        // Every map that futureResponse completes with has STATUS and RESULT set:
                        // a map with RETRY true is always followed by another try, and the third
                        // try always sets RESULT. These casts rely on that.
                        int statusCode = (Integer) resultMap.get("STATUS");
                        String responseBody = (String) resultMap.get("RESULT");
                        logger.info("makeRequest() : receive response : " + responseBody + " statusCode : " + statusCode);

                        // Errors are detected by a substring match on the quoted key, not by the
                        // HTTP status, which is only logged. If throwOkException returns without
                        // throwing, the body is returned as a normal result.
                        if (responseBody.contains("\"error_code\"")) {
                            ExceptionMapperOk.throwOkException(responseBody);
                        }

                        return responseBody;
                    }
                }, executionContext);
            }
        }, executionContext);
    }

    /**
     * Chains three stages that together make at most three GET calls. The first stage always
     * calls. Each later stage either passes the previous map on unchanged or, when RETRY is true,
     * waits and calls again. Only error codes 2 and 11 lead to a retry; any other body ends the
     * retrying at once.
     */
    private Future<Map<String, Object>> futureResponse(final AbstractApplicationOkRequest abstractRequestOK, final ExecutionContext executionContext) {
        // requestHolder() is called afresh for each try. Only error bodies cause retries: if the
        // WS future itself fails, for example on a connection error, the whole chain fails without
        // another try.
        Future<Map<String, Object>> firstTryFuture = abstractRequestOK.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
            @Override
            public Future<Map<String, Object>> apply(final WSResponse firstResponse) {
                return Futures.future(new Callable<Map<String, Object>>() {
                    @Override
                    public Map<String, Object> call() throws Exception {
                        Map<String, Object> result = new HashMap<String, Object>();

                        int statusCode = firstResponse.getStatus();
                        result.put("STATUS", statusCode);

                        String responseBody = firstResponse.getBody();
                        // A retryable code returns a map with RETRY true and the moment of the
                        // reply in TIME, but no RESULT, and the next stage measures its wait from
                        // that TIME. A body that is not valid JSON makes fromJson throw, which
                        // fails the chain.
                        if (responseBody.contains("\"error_code\"")) {
                            ErrorOk errorOk = gson.fromJson(responseBody, ErrorOk.class);
                            if (errorOk.getError_code() == 2 || errorOk.getError_code() == 11) {
                                logger.warn("futureResponse() : first try " + abstractRequestOK.url() + " : Service temporarily unavailable or Reached the limit of method calls : retry after one sec");
                                result.put("RETRY", true);
                                result.put("TIME", System.currentTimeMillis());
                                return result;
                            }
                        }
                        logger.warn("futureResponse() : first try : don't retry return result");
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
                // The cast relies on every first-stage map setting RETRY. Unboxing it would throw
                // NullPointerException if the key were missing.
                boolean isRetry = (Boolean) firstTryResultMap.get("RETRY");
                if (isRetry) {
                    Long time = (Long) firstTryResultMap.get("TIME");
                    long currentTime = System.currentTimeMillis();
                    // Waits until one second has passed since the first reply was handled. For
                    // example, TIME 10000 and now 10300 give a 700 ms sleep. If a second or more
                    // has already gone, millisToWait is zero or negative and the retry is sent at
                    // once.
                    long millisToWait = 1000 - (currentTime - time);
                    if (millisToWait > 0) {
                        try {
                            logger.warn("futureResponse() : second try : start waiting for " + millisToWait + " sec in " + System.currentTimeMillis());
                            // Blocks a thread of executionContext for the wait. An interrupt cuts
                            // the wait short, its flag is set again, and the retry goes ahead.
                            Thread.sleep(millisToWait);
                            logger.warn("futureResponse() : second try : finish waiting in " + System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }
                    // The second try repeats the first stage's checks, so it can again end with
                    // RETRY true and a fresh TIME, which hands the retry on to the third stage.
                    return abstractRequestOK.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        @Override
                        public Future<Map<String, Object>> apply(final WSResponse secondResponse) {
                            return Futures.future(new Callable<Map<String, Object>>() {
                                @Override
                                public Map<String, Object> call() throws Exception {
                                    Map<String, Object> result = new HashMap<String, Object>();

                                    int statusCode = secondResponse.getStatus();
                                    result.put("STATUS", statusCode);

                                    String responseBody = secondResponse.getBody();
                                    if (responseBody.contains("\"error_code\"")) {
                                        ErrorOk errorOk = gson.fromJson(responseBody, ErrorOk.class);
                                        if (errorOk.getError_code() == 2 || errorOk.getError_code() == 11) {
                                            logger.warn("futureResponse() : second try " + abstractRequestOK.url() + " : Service temporarily unavailable or Reached the limit of method calls : retry after one sec");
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
                    // A map that does not need a retry is passed through unchanged, so makeRequest
                    // finds the same STATUS and RESULT keys whichever try produced them.
                    return Futures.future(new Callable<Map<String, Object>>() {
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
                boolean isRetry = (Boolean) secondTryResultMap.get("RETRY");
                if (isRetry) {
                    Long time = (Long) secondTryResultMap.get("TIME");
                    long currentTime = System.currentTimeMillis();
                    // The third wait is two seconds counted from the second reply. For example,
                    // TIME 20000 and now 20500 give a 1500 ms sleep; if more time has already
                    // passed, the call goes out at once.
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
                    return abstractRequestOK.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        @Override
                        public Future<Map<String, Object>> apply(final WSResponse thirdResponse) {
                            return Futures.future(new Callable<Map<String, Object>>() {
                                @Override
                                public Map<String, Object> call() throws Exception {
                                    // The last try never retries. Whatever body comes back, error
                                    // or not, goes into RESULT with RETRY false, and makeRequest
                                    // then checks it for error_code.
                                    Map<String, Object> result = new HashMap<String, Object>();
                                    String responseBody = thirdResponse.getBody();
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
                    // As in the second stage, a finished result skips the third call and is handed
                    // on unchanged.
                    return Futures.future(new Callable<Map<String, Object>>() {
                        @Override
                        public Map<String, Object> call() throws Exception {
                            return secondTryResultMap;
                        }
                    }, executionContext);
                }
            }
        }, executionContext);

        // The returned future completes with a map holding STATUS, RETRY false and RESULT, or it
        // fails with the first exception raised by a call or a stage.
        return thirdTryFuture;

    }

}
