/*
 * Wraps an SSLContext in an HttpClient-style SSL socket factory for Android. Sockets are created
 * by the context's own socket factory, and each SSLSocket that comes back is then asked, through
 * reflection, to use session tickets. When disk caching is requested, the constructor
 * re-initialises the context with the platform default trust managers. It then installs an
 * SSLSessionCache stored under the app cache directory, through a static install method found by
 * reflection. In every case the constructor ends by limiting the client session cache and setting
 * its timeout.
 */
package com.vivo.xuanyuan.services.ssl;

import android.content.Context;
import android.net.SSLSessionCache;
import android.util.Log;

import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class MyCostumSSLSocketFactory extends SSLSocketFactory
{

  private static final String TAG = "SSLSocketFactory";
  private final boolean memoryCache;
  private final boolean diskCache;
  /**
   * Taken from the context before the constructor re-initialises it; both createSocket overloads
   * route through this delegate.
   */
  private javax.net.ssl.SSLSocketFactory mSocket;
  private final boolean debug;

  public Socket createSocket() throws IOException
  {
    // Unconnected socket; session tickets are enabled only if it turns out to be an SSLSocket.
    return makeSSLSocketSessionTicketSupport(mSocket.createSocket());
  }

  public Socket createSocket(Socket s, String host, int port, boolean autoClose)
      throws IOException
  {
    // Layers TLS over the existing socket s; autoClose decides whether closing the result also
    // closes s.
    return makeSSLSocketSessionTicketSupport(
        mSocket.createSocket(s, host, port, autoClose));
  }

  public MyCostumSSLSocketFactory(SSLContext context, int timeout,
      boolean memoryCache, boolean diskCache, boolean debug)
  {
    super(context);
    mSocket = context.getSocketFactory();
    this.memoryCache = memoryCache;
    this.diskCache = diskCache;
    this.debug = debug;
    if (diskCache)
    {
      try
      {
        // Null key managers and a null SecureRandom leave those to provider defaults; the trust
        // managers passed here may themselves be null.
        context.init(null, getX509TrustManager(), null);
      } catch (KeyManagementException e)
      {
        e.printStackTrace();
      }

      // A failed install is only logged, and only when debug is true; construction continues
      // either way.
      if (!install(createSessionCache(HttpsUtil.getContext()), context)
          && debug)
      {
        Log.e(TAG, "install() invoke failed!!!");
      }
    }
    SSLSessionContext sslSessionContext = context
        .getClientSessionContext();
    if (sslSessionContext != null)
    {
      // The client session cache holds at most one session.
      sslSessionContext.setSessionCacheSize(1);
      // A non-positive timeout falls back to 24 * 3600 = 86400 seconds: timeout 0 gives 86400,
      // while timeout 600 stays 600.
      sslSessionContext.setSessionTimeout(timeout <= 0 ? 24 * 3600
          : timeout);
    }
  }

  /**
   * Prefers an "sslCache" directory under the app cache dir; if that constructor throws
   * IOException, it falls back to the Context-based cache.
   */
  private SSLSessionCache createSessionCache(Context context)
  {
    try
    {
      return new SSLSessionCache(
          new File(context.getCacheDir(), "sslCache"));
    } catch (IOException e)
    {
      return new SSLSessionCache(context);
    }
  }

  /**
   * Returns the default algorithm's trust managers, initialised from a null KeyStore (the system
   * default store), or null if any step throws.
   */
  private TrustManager[] getX509TrustManager()
  {
    TrustManager[] trustManagers = null;
    TrustManagerFactory tmf = null;
    try
    {
      tmf = TrustManagerFactory
          .getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore) null);
    } catch (Throwable ignored)
    {
      tmf = null;
    }
    if (tmf != null)
    {
      trustManagers = tmf.getTrustManagers();
    }
    return trustManagers;
  }

  /**
   * The install method is looked up on the cache's runtime class and invoked with a null receiver,
   * so it must be static; any exception yields false.
   */
  private static boolean install(SSLSessionCache cache, SSLContext context)
  {
    boolean success = false;
    try
    {
      Method install = cache.getClass().getMethod("install",
          SSLSessionCache.class, SSLContext.class);
      install.invoke(null, cache, context);
      success = true;
    } catch (Exception e)
    {
      e.printStackTrace();
    }
    return success;
  }

  private Socket makeSSLSocketSessionTicketSupport(Socket socket)
  {
    if (socket instanceof SSLSocket)
    {
      setUseSessionTickets(socket);
    }
    return socket;
  }

  /**
   * Calls setUseSessionTickets(true) reflectively because javax.net.ssl.SSLSocket has no such
   * method; if the call fails, the exception is printed and the socket is used unchanged.
   */
  private void setUseSessionTickets(Socket socket)
  {
    Class socketClazz = socket.getClass();
    Method setUseSessionTickets;
    try
    {
      setUseSessionTickets = socketClazz.getMethod("setUseSessionTickets",
          boolean.class);
      setUseSessionTickets.invoke(socket, true);
    } catch (NoSuchMethodException e)
    {
      e.printStackTrace();
    } catch (IllegalAccessException e)
    {
      e.printStackTrace();
    } catch (IllegalArgumentException e)
    {
      e.printStackTrace();
    } catch (InvocationTargetException e)
    {
      e.printStackTrace();
    }
  }
}
