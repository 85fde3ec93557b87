/*
 * Runs platform API requests asynchronously and maps their JSON bodies to types the caller
 * chooses. makeRequestAndMapResponse calls makeRequest, which calls futureResponse. futureResponse
 * sends the request's GET up to three times and hands back a map keyed STATUS, RETRY, TIME and
 * RESULT. makeRequest turns a body that still holds an error object into a thrown exception via
 * ExceptionMapperMy, and makeRequestAndMapResponse parses the remaining body with Gson. Every
 * stage is chained with flatMap and runs on the ExecutionContext passed to the constructor,
 * including the blocking waits between retries.
 */
package ru.dordania.social.lib.my.client;

import akka.dispatch.Futures;
import akka.dispatch.Mapper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import play.libs.ws.WSResponse;

import ru.dordania.social.lib.my.exceptions.ExceptionMapperMy;
import ru.dordania.social.lib.my.interfaces.IMyAppClient;
import ru.dordania.social.lib.my.requests.AbstractApplicationMyRequest;
import ru.dordania.social.lib.my.responses.objects.ErrorMy;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public class MyAppClient implements IMyAppClient {
    private final static Logger logger = LoggerFactory.getLogger(MyAppClient.class);
    /**
     * Gson instances are thread-safe, so one shared parser serves every callback, including the
     * ErrorMy parsing in the retry checks.
     */
    private final static Gson gson = new Gson();

    /**
     * Used for every flatMap and Futures.future in this class, so each Thread.sleep during a retry
     * holds one of its threads for up to two seconds.
     */
    private final ExecutionContext executionContext;

    public MyAppClient(ExecutionContext executionContext) {
        this.executionContext = executionContext;
    }

    public ExecutionContext getExecutionContext() {
        return executionContext;
    }

    /**
     * Делает запрос и десериализует ответ в класс типа(T) который задан в параметре (class)
     * Если ответ не удается разобрать как JSON, он возвращается как строка
     *
     * @param abstractApplicationMyRequest {@link AbstractApplicationMyRequest} - запрос
     * @param clazz                        объект тип, который надо сконструировать из ответа HTTP
     * @param <T>                          тип объекта, который надо построить
     * @return инстанс класса (T)
     */
    public <T> Future<T> makeRequestAndMapResponse(AbstractApplicationMyRequest abstractApplicationMyRequest, final Class<T> clazz) {
        // The returned future fails with the exception from makeRequest when the final body still
        // contains an error object, so no mapping happens in that case.
        final Future<String> responseFuture = makeRequest(abstractApplicationMyRequest);
        Future<T> responseMyFuture = responseFuture.flatMap(new Mapper<String, Future<T>>() {
            public Future<T> apply(final String responseBody) {
                return Futures.future(new Callable<T>() {
                    public T call() throws Exception {
                        T responseMy;
                        try {
                            // Unknown JSON fields are ignored and missing ones keep their
                            // defaults. Only a JsonSyntaxException, such as a non-JSON body or a
                            // shape that does not fit clazz, leads to the fallback below.
                            responseMy = gson.fromJson(responseBody, clazz);
                            logger.info("After mapping : " + responseMy);
                        } catch (JsonSyntaxException e) {
                            logger.info("Catch exception : return as String");
                            // The cast to T is unchecked, so the caller gets the raw String
                            // whatever clazz is, and a mismatch only shows up where the value is
                            // used as T.
                            return (T) responseBody;
                        }
                        return responseMy;
                    }
                }, executionContext);
            }
        }, executionContext);
        return responseMyFuture;
    }

    //PRIVATE
    //makeRequest
    private Future<String> makeRequest(final AbstractApplicationMyRequest abstractRequestMy) {
        logger.info("makeRequest()");
        // The map that comes back always carries RESULT, because every path through futureResponse
        // that ends with RETRY false stores the body.
        final Future<Map<String, Object>> responseStringFuture = futureResponse(abstractRequestMy, executionContext);
        return responseStringFuture.flatMap(new Mapper<Map<String, Object>, Future<String>>() {
            public Future<String> apply(final Map<String, Object> resultMap) {
                return Futures.future(new Callable<String>() {
                    public String call() throws Exception {
                        // STATUS is an Integer boxed into Object and is read only for the log
                        // line; the check below looks at the body alone.
                        int statusCode = (int) resultMap.get("STATUS");
                        String responseBody = (String) resultMap.get("RESULT");
                        logger.info("makeRequest() : receive response : " + responseBody + " statusCode : " + statusCode);
                        // Only a body with an "error" object takes the exception path.
                        if (responseBody.contains("\"error\":{")) {
                            //throw mapped exception
                            ExceptionMapperMy.throwMyException(responseBody);
                        }
                        // Reached when the body has no error object, including a response with a
                        // non-2xx HTTP status, which is not treated as a failure here.
                        return responseBody;
                    }
                }, executionContext);
            }
        }, executionContext);
    }

    //futureResponse: up to three tries, retrying on error codes 1 and 3
    private Future<Map<String, Object>> futureResponse(final AbstractApplicationMyRequest abstractRequestMy, ExecutionContext executionContext) {
        //first try
        final Future<Map<String, Object>> firstTryFuture = abstractRequestMy.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
            // Builds the first attempt's result map: a retryable error yields RETRY true with TIME
            // but no RESULT, and anything else yields RETRY false with the body.
            public Future<Map<String, Object>> apply(final WSResponse firstResponse) {
                return Futures.future(new Callable<Map<String, Object>>() {
                    public Map<String, Object> call() throws Exception {
                        Map<String, Object> result = new HashMap<String, Object>();
                        int statusCode = firstResponse.getStatus();
                        result.put("STATUS", statusCode);
                        String responseBody = firstResponse.getBody();
                        //look errors
                        if (responseBody.contains("\"error\":{")) {
                            //parse string to error
                            ErrorMy errorMy = gson.fromJson(responseBody, ErrorMy.class);
                            // Only error codes 1 and 3 are retried. Any other error body falls
                            // through with RETRY false and reaches makeRequest, which throws for
                            // it.
                            if (errorMy.errorCode() == 1 || errorMy.errorCode() == 3) {
                                logger.warn("futureResponse() : first try " + abstractRequestMy.url() + " : Service temporarily unavailable or Unknown error : retry after one sec");
                                result.put("RETRY", true);
                                //save last time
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
        // Sends a second request only when the first map asked for a retry; otherwise the first
        // map is passed along unchanged, so the third stage sees the same keys either way.
        final Future<Map<String, Object>> secondTryFuture = firstTryFuture.flatMap(new Mapper<Map<String, Object>, Future<Map<String, Object>>>() {
            public Future<Map<String, Object>> apply(Map<String, Object> firstTryResultMap) {
                //retry = true
                if ((boolean) firstTryResultMap.get("RETRY")) {
                    //get time
                    Long time = (Long) firstTryResultMap.get("TIME");
                    long currentTime = System.currentTimeMillis();
                    // Waits out the rest of one second from when the first error was seen: if TIME
                    // was recorded 300 ms ago, millisToWait is 1000 - 300 = 700. After 1200 ms it
                    // is -200, and the request goes out at once.
                    long millisToWait = 1000 - (currentTime - time);
                    if (millisToWait > 0) {
                        try {
                            logger.warn("futureResponse() : second try : start waiting for " + millisToWait + " sec in " + System.currentTimeMillis());
                            // Blocks an executor thread. An interrupt is logged and its flag set
                            // again, and the retry is sent at once.
                            Thread.sleep(millisToWait);
                            logger.warn("futureResponse() : second try : finish waiting in " + System.currentTimeMillis());
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            Thread.currentThread().interrupt();
                        }
                    }
                    //second try
                    return abstractRequestMy.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        // Uses the same classification as the first attempt, so a second error
                        // with code 1 or 3 again yields RETRY true and a fresh TIME for the third
                        // stage.
                        public Future<Map<String, Object>> apply(final WSResponse secondResponse) {
                            return Futures.future(new Callable<Map<String, Object>>() {
                                public Map<String, Object> call() throws Exception {
                                    Map<String, Object> result = new HashMap<String, Object>();
                                    int statusCode = secondResponse.getStatus();
                                    result.put("STATUS", statusCode);
                                    String responseBody = secondResponse.getBody();
                                    //look errors
                                    if (responseBody.contains("\"error\":{")) {
                                        //parse string to error
                                        ErrorMy errorMy = gson.fromJson(responseBody, ErrorMy.class);
                                        if (errorMy.errorCode() == 1 || errorMy.errorCode() == 3) {
                                            logger.warn("futureResponse() : second try " + abstractRequestMy.url() + " : Service temporarily unavailable or Unknown error : retry after one sec");
                                            result.put("RETRY", true);
                                            //save last time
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
                }
                //return first returnResult
                else {
                    // Wraps the existing map in a new future so that both branches of this flatMap
                    // return Future<Map<String, Object>>.
                    return Futures.future(new Callable<Map<String, Object>>() {
                        public Map<String, Object> call() throws Exception {
                            return firstTryResultMap;
                        }
                    }, executionContext);
                }
            }
        }, executionContext);
        //third try
        final Future<Map<String, Object>> thirdTryFuture = secondTryFuture.flatMap(new Mapper<Map<String, Object>, Future<Map<String, Object>>>() {
            // This final stage either makes the last request or forwards the map from the second
            // stage, which then already holds RESULT.
            public Future<Map<String, Object>> apply(Map<String, Object> secondTryResultMap) {
                //retry = true
                if ((boolean) secondTryResultMap.get("RETRY")) {
                    //get time
                    Long time = (Long) secondTryResultMap.get("TIME");
                    long currentTime = System.currentTimeMillis();
                    // The wait here is two seconds from the second error: with TIME 500 ms old,
                    // millisToWait is 2000 - 500 = 1500, so the attempts are spaced roughly one
                    // and then two seconds apart.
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
                    //last try
                    return abstractRequestMy.requestHolder().get().wrapped().flatMap(new Mapper<WSResponse, Future<Map<String, Object>>>() {
                        public Future<Map<String, Object>> apply(final WSResponse thirdResponse) {
                            return Futures.future(new Callable<Map<String, Object>>() {
                                public Map<String, Object> call() throws Exception {
                                    Map<String, Object> result = new HashMap<String, Object>();
                                    // The third response is not inspected: its body goes into
                                    // RESULT with RETRY false, and any error object in it is
                                    // turned into an exception by makeRequest.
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
                }
                //return last returnResult
                else {
                    return Futures.future(new Callable<Map<String, Object>>() {
                        public Map<String, Object> call() throws Exception {
                            return secondTryResultMap;
                        }
                    }, executionContext);
                }
            }
        }, executionContext);
        // A failed HTTP call or an exception in any stage, such as Gson failing on a malformed
        // error body, fails this future and skips the later stages.
        return thirdTryFuture;
    }

}
