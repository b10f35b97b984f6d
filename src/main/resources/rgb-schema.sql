create sequence if not exists RGBWORKORDERID;
