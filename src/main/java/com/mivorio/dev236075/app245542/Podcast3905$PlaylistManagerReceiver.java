package com.mivorio.dev236075.app245542;
