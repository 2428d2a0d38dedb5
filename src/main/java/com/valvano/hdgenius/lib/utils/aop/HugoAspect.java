/*
 * Wraps methods carrying the Hugo annotation, logging the declaring class and method name, then
 * the run time in milliseconds, under the HugoAspect tag.
 */
package com.valvano.hdgenius.lib.utils.aop;

import android.util.Log;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

@Aspect
public class HugoAspect {

    @Around("methodAnnotated()")
    public void aroundJoinPoint(ProceedingJoinPoint joinPoint) throws Throwable {
        MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        // The class that declares the method: static methods have no target, and an inherited
        // method is not declared in the target's runtime class.
        Class<?> sourceClass = methodSignature.getDeclaringType();
        String className = sourceClass.getName();
        String methodName = methodSignature.getName();
        // getDeclaredMethod looks the method up by name and parameter types on the declaring
        // class, and throws if it is not declared there.
        Method rawMethod = sourceClass.getDeclaredMethod(methodName, methodSignature.getParameterTypes());

        Log.d("HugoAspect", "监听方法:" + className + " " + rawMethod.getName());

        long startTime = System.currentTimeMillis();
        // If the wrapped method throws, the exception propagates and no timing is logged.
        joinPoint.proceed();
        long endTime = System.currentTimeMillis();

        // Because currentTimeMillis has millisecond resolution, short calls may report 0.
        long duration = (endTime - startTime);
        Log.d("HugoAspect", "执行时间:" + duration + "毫秒");
    }

    /**
     * Matches execution of any method annotated with Hugo, whatever its return type, name or
     * arguments.
     */
    @Pointcut("execution(@ com.valvano.hdgenius.lib.utils.aop.annotation.Hugo * *(..))")
    public void methodAnnotated() {

    }
}
