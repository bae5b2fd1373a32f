// Stand-in for the AirPush SDK's ad listener (com.imkttb.nrfjzp212878.b; the SDK is not served by
// any registry), under the names the app implements. What the stand-in reports through it:
// a(a_2) an ad of that type is cached and can be shown, a(String) a shown ad failed, b(String) an
// ad failed to load, a() an ad was clicked, b() an ad was shown, c() an ad was closed, e() an ad
// loaded; d(), f(), g(), h() are SDK events the stand-in never has (expanded, collapsed, left the
// app, SDK error).
package com.imkttb.nrfjzp212878;

public interface b {
    void a(a.a_2 type);

    void a(String message);

    void b(String message);

    void a();

    void b();

    void c();

    void d();

    void e();

    void f();

    void g();

    void h();
}
