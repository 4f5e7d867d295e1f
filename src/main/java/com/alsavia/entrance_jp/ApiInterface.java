/*
 * Declares the backend endpoints as Retrofit calls.
 * ApiClient.getClient().create(ApiInterface.class) turns the interface into a service object, and
 * each caller queues the returned Call with enqueue and reads the parsed body in its callback.
 * Each @Field name is the form field posted to the relative path in @POST. Gson fills the Model
 * class named in the Call type from the JSON answer.
 */
package com.alsavia.entrance_jp;

import com.alsavia.entrance_jp.Model.BookmarkResponse;
import com.alsavia.entrance_jp.Model.CapsuleResponse;
import com.alsavia.entrance_jp.Model.LoginResponse;
import com.alsavia.entrance_jp.Model.PollResponse;
import com.alsavia.entrance_jp.Model.RankListResponse;
import com.alsavia.entrance_jp.Model.SubmitPollResponse;
import com.alsavia.entrance_jp.Model.TokenResponse;
import com.alsavia.entrance_jp.Model.VideosResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Backend calls. Every request is a form POST carrying the app's api_key.
 */
public interface ApiInterface {

    /**
     * Posts only the phone number. The answer, TokenResponse, carries a status flag and a token
     * string.
     */
    @FormUrlEncoded
    @POST("generate_token")
    Call<TokenResponse> generateToken(@Field("api_key") String apiKey, @Field("phone") String phone);

    /**
     * Sends the phone, the token and the institute id together. The answer is the same
     * LoginResponse shape that checkOtp returns.
     */
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@Field("api_key") String apiKey, @Field("phone") String phone,
                              @Field("token") String token, @Field("institute_id") int instituteId);

    /**
     * Otp calls this with its phone and token extras and the trimmed code typed by the user. When
     * status is true, Otp stores every field of the returned LoginResponse.
     */
    @FormUrlEncoded
    @POST("check_otp")
    Call<LoginResponse> checkOtp(@Field("api_key") String apiKey, @Field("phone") String phone,
                                 @Field("token") String token, @Field("otp") String otp);

    /**
     * Posts to "details" rather than a path named after the method. Details sends its user id and
     * the typed code. On a true status it keeps only the returned institute_id.
     */
    @FormUrlEncoded
    @POST("details")
    Call<LoginResponse> setInstitute(@Field("api_key") String apiKey, @Field("user_id") int userId,
                                     @Field("institute_code") String instituteCode);

    /**
     * Takes the same subject, chapter, standard, user and institute fields as getTodayAudios, plus
     * revision and video_type. Both answer with a VideosResponse list.
     */
    @FormUrlEncoded
    @POST("audios")
    Call<VideosResponse> getAudios(@Field("api_key") String apiKey, @Field("sub_id") int subId,
                                   @Field("chapter_id") int chapterId, @Field("standard_id") int standardId,
                                   @Field("user_id") int userId, @Field("institute_id") int instituteId,
                                   @Field("revision") int revision, @Field("video_type") int videoType);

    /**
     * Same form fields as getAudios without revision and video_type, posted to a separate path.
     */
    @FormUrlEncoded
    @POST("today_audios")
    Call<VideosResponse> getTodayAudios(@Field("api_key") String apiKey, @Field("sub_id") int subId,
                                        @Field("chapter_id") int chapterId, @Field("standard_id") int standardId,
                                        @Field("user_id") int userId, @Field("institute_id") int instituteId);

    /**
     * The page field asks for one page of capsules at a time. The answer is a CapsuleResponse
     * list.
     */
    @FormUrlEncoded
    @POST("capsules")
    Call<CapsuleResponse> getCapsule(@Field("api_key") String apiKey, @Field("sub_id") int subId,
                                     @Field("chapter_id") int chapterId, @Field("standard_id") int standardId,
                                     @Field("user_id") int userId, @Field("page") int page);

    /**
     * con_id is a String here, while report takes it as an int. The answer's bookmark_status is
     * what BookmarkPresenter passes on as the new state.
     */
    @FormUrlEncoded
    @POST("bookmark")
    Call<BookmarkResponse> bookmark(@Field("api_key") String apiKey, @Field("user_id") int userId,
                                    @Field("type") int type, @Field("con_id") String conId);

    /**
     * ExamPopup fills type and con_id from its extras and report with the trimmed, non-empty text.
     */
    @FormUrlEncoded
    @POST("report")
    Call<SubmitPollResponse> report(@Field("api_key") String apiKey, @Field("user_id") int userId,
                                    @Field("type") int type, @Field("con_id") int conId,
                                    @Field("report") String report);

    /**
     * Videos2_Presenter sends view_status 1 for watching or 0 for not, and only logs the answer.
     */
    @FormUrlEncoded
    @POST("video_view_status")
    Call<SubmitPollResponse> setVideoViewStatus(@Field("api_key") String apiKey, @Field("video_id") int videoId,
                                                @Field("user_id") int userId, @Field("view_status") int viewStatus);

    /**
     * Home sends the stored user_id and institute_id and opens only the first video in the list.
     */
    @FormUrlEncoded
    @POST("live_class")
    Call<VideosResponse> getLiveClass(@Field("api_key") String apiKey, @Field("user_id") int userId,
                                      @Field("institute_id") int instituteId);

    /**
     * The answer, PollResponse, carries the options, the answer, the exam id, the question number
     * and start and end times, all as strings except the option list.
     */
    @FormUrlEncoded
    @POST("poll")
    Call<PollResponse> getPoll(@Field("api_key") String apiKey, @Field("video_id") int videoId,
                               @Field("user_id") int userId, @Field("institute_id") int instituteId);

    // PollPresenter passes, in order: the exam id, the question number, the user, 1 for a right
    // answer or 0, the option chosen and the seconds taken.
    @FormUrlEncoded
    @POST("submit_poll")
    Call<SubmitPollResponse> submitPoll(@Field("api_key") String apiKey, @Field("exam_id") String examId,
                                        @Field("question_num") String questionNum, @Field("user_id") int userId,
                                        @Field("answer") int answer, @Field("option") String option,
                                        @Field("seconds") int seconds);

    /**
     * exam_id is a String, as in submitPoll. The answer has the user's own rank apart from the
     * full list.
     */
    @FormUrlEncoded
    @POST("poll_rank_list")
    Call<RankListResponse> getPollRankList(@Field("api_key") String apiKey, @Field("user_id") int userId,
                                           @Field("exam_id") String examId, @Field("institute_id") int instituteId);
}
