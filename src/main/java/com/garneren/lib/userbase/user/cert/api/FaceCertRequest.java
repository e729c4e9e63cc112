/*
 * Builds and sends the face-only authentication upload: uploadFaceCert wraps a JPEG byte array and
 * text fields as multipart parts, posts them through FaceCertApi.authCertByFace to the URL from
 * CertUrls, and returns a Single already unwrapped by CertResponseTransformer, subscribed on the
 * IO scheduler and delivering on the Android main thread.
 */
package com.garneren.lib.userbase.user.cert.api;

import android.os.Build;

import com.garneren.lib.net.ApiFactory;
import com.garneren.lib.userbase.user.config.CertUrls;
import com.garneren.lib.userbase.user.cert.transform.CertResponseTransformer;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public final class FaceCertRequest {

    /**
     * The oneceNo argument is sent as the appId part, name as the name part and idNo as the cardNo
     * part.
     */
    public static Single<Object> uploadFaceCert(byte[] faceData, String name, String idNo,
                                                String oneceNo) {
        // Device model and Android release become the terminalType and version parts, while plat
        // is fixed at 2.
        String model = Build.MODEL;
        String release = Build.VERSION.RELEASE;
        CertResponseTransformer<Object> resultTransformer = CertResponseTransformer.create();
        RequestBody body = RequestBody.create(MediaType.parse("image/jpeg"), faceData);
        // The server sees the form name file and filename face.jpeg, regardless of the Java
        // parameter names.
        MultipartBody.Part file = MultipartBody.Part.createFormData("file", "face.jpeg",
                body);
        RequestBody imageType = RequestBody.create(MediaType.parse("multipart/form-data"), "jpeg");
        RequestBody terminalType = RequestBody.create(MediaType.parse("multipart/form-data"), model);
        RequestBody plat = RequestBody.create(MediaType.parse("multipart/form-data"), "2");
        RequestBody version = RequestBody.create(MediaType.parse("multipart/form-data"), release);
        RequestBody nameBody = RequestBody.create(MediaType.parse("multipart/form-data"), name);
        RequestBody cardNoBody = RequestBody.create(MediaType.parse("multipart/form-data"), idNo);
        RequestBody appId = RequestBody.create(MediaType.parse("multipart/form-data"), oneceNo);
        return ApiFactory.createApi(FaceCertApi.class)
                .authCertByFace(CertUrls.getInstance().getFaceAuthUrl(), imageType, terminalType, plat, version, nameBody, cardNoBody, appId, file)
                .compose(resultTransformer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
